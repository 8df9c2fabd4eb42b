/*
 * Checks the custom-note and SKU parsers on raw maps, where values can be missing, of the wrong
 * type, or null.
 */
package com.payu.checkoutpro.parser.utils

import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.base.models.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ParsersTest {
  @Test
  fun customNotesNeedATextAndNameTheirPaymentTypes() {
    val notes = CustomNoteParser.instance.parseCustomNotes(arrayListOf(
        hashMapOf("custom_note" to "Pay by UPI", "custom_note_category" to arrayListOf("UPI", "NB")),
        hashMapOf("custom_note" to 5),
        hashMapOf("custom_note" to "For all", "custom_note_category" to "UPI")))
    // The entry whose note is not a string is dropped. A category given as a single string instead
    // of a list yields an empty type list.
    assertEquals(listOf(CustomNote("Pay by UPI", arrayListOf(PaymentType.UPI, PaymentType.NB)), CustomNote("For all", arrayListOf())), notes)
    // A category name in the wrong case, here "upi", throws IllegalArgumentException instead of
    // being skipped.
    assertThrows(IllegalArgumentException::class.java) {
      CustomNoteParser.instance.parseCustomNotes(arrayListOf(hashMapOf("custom_note" to "x", "custom_note_category" to arrayListOf("upi"))))
    }
  }

  @Test
  fun skuDetailsSkipNullMapsAndKeepOnlyListOfferKeys() {
    fun sku(offerKeys: Any?) = hashMapOf("quantity" to 2, "skuAmount" to "10.00", "skuId" to "s1", "skuName" to "Tea", "offerKeys" to offerKeys)
    // Null entries are skipped. offerKeys given as a plain string becomes null, while a list is
    // kept.
    assertEquals(SkuDetails(arrayListOf(SKU(2, "10.00", "s1", "Tea", arrayListOf("o1")), SKU(2, "10.00", "s1", "Tea", null))),
        SkuDetailsParser.parseSkuDetails(listOf(sku(arrayListOf("o1")), null, sku("o1"))))
  }
}
