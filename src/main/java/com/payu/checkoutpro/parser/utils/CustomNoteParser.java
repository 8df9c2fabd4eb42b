/*
 * Turns a list of maps into CustomNote objects, each holding a note's text and the payment types
 * named in its category list.
 */
package com.payu.checkoutpro.parser.utils;

import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CustomNoteParser {
    public static final CustomNoteParser instance = new CustomNoteParser();


    public final ArrayList parseCustomNotes(ArrayList data){
        ArrayList parsedNotes = new ArrayList();
        // The loop runs over a copy of data made by toMutableList. Every element must be a
        // HashMap, or the cast fails.
        for(HashMap map : (List<HashMap>) CollectionsKt.toMutableList(data)){
            Object customNoteValue = map.get("custom_note");
            String customNote = customNoteValue instanceof String ? (String) customNoteValue : null;
            // A map without a String under "custom_note" is skipped, so it produces no note.
            if (customNote != null){
                ArrayList visibleInTypes = new ArrayList();
                Object categoryValue = map.get("custom_note_category");
                // If the category is missing or is not an ArrayList, the note gets an empty type
                // list.
                ArrayList categories = categoryValue instanceof ArrayList ? (ArrayList) categoryValue : null;
                if(categories != null){
                    for(Object type : categories){
                        // Each category must be a String that exactly matches a PaymentType
                        // constant name. Otherwise valueOf or the cast throws, and the whole parse
                        // aborts.
                        visibleInTypes.add(PaymentType.valueOf((String) type));
                    }
                }
                parsedNotes.add(new CustomNote(customNote, visibleInTypes));
            }
        }
        return parsedNotes;
    }
}
