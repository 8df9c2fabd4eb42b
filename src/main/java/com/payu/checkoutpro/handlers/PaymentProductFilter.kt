/*
 * Removes products whose type is not in an allowed list, changing the list in place, and checks
 * whether a Upi model's status names one of three PaymentState values.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

internal object PaymentProductFilter {
    fun filterProducts(products: ArrayList<PaymentProductDetails>, allowedProductTypes: Array<String>) {
        if (products.size > 0) {
            val iterator = products.iterator()
            while (iterator.hasNext()) {
                // Removing through the iterator keeps the loop valid while it shrinks the list; an
                // empty allowed array removes every product.
                if (!allowedProductTypes.contains(iterator.next().type)) {
                    iterator.remove()
                }
            }
        }
    }

    fun isUpiEligible(upiModel: Upi): Boolean {
        return arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        ).contains(upiModel.status)
    }
}
