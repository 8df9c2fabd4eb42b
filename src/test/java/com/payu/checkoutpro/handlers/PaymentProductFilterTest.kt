/*
 * Checks PaymentProductFilter. Filtering edits the given list so that only allowed types remain,
 * in their original order. UPI eligibility depends on the exact state name.
 */
package com.payu.checkoutpro.handlers

import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentProductFilterTest {
  @Test
  fun productsOfOtherTypesAreRemovedInPlace() {
    val products = arrayListOf(PaymentProductDetails("BNPL"), PaymentProductDetails("SODEXO"), PaymentProductDetails("EMI"))
    PaymentProductFilter.filterProducts(products, arrayOf("EMI", "BNPL"))
    assertEquals(listOf("BNPL", "EMI"), products.map { it.type })
  }

  @Test
  fun upiIsEligibleForDefaultIntentAndVpaStatesByExactName() {
    // Case matters: "intent" fails where "INTENT" passes, and a null state is not eligible.
    assertEquals(listOf(true, true, true, false, false),
        listOf("Default", "INTENT", "VPAEligibility", "intent", null).map { PaymentProductFilter.isUpiEligible(Upi(it)) })
  }
}
