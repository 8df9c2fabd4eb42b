/*
 * Callbacks from the bank list to its host screen: selecting or deselecting an option, choosing
 * EMI, validating an offer and handing off to net-banking details.
 */
package com.payu.ui.model.listeners

import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption

/** What a tap in the bank list asks of its screen. */
interface OnBankAdapterListener {
    fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean, isTopItem: Boolean)
    fun itemUnSelected(isTopItem: Boolean)
    /** Opens UPI collect. */
    fun addNewCard()
    fun emiSelected(paymentOption: PaymentOption, isForcedPayment: Boolean)
    /**
     * The outcome comes back through validateOfferResultListener, not as a return value.
     */
    fun validateOffer(paymentOption: PaymentOption, validateOfferResultListener: ValidateOfferResultListener)
    /** Opens the net-banking details screen, where the bank account of an eNACH mandate is entered before it is paid. */
    fun openNetBankingDetails(paymentModel: PaymentModel)
}
