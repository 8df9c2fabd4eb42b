package com.payu.base.models

/** A merchant's note, shown with the payment types it names. */
data class CustomNote(val customNote: String, val customNoteCategory: ArrayList<PaymentType>?)
