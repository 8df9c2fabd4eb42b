package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/** What a tap in the bank list asks of its screen. */
interface OnBankAdapterListener {
    fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean, isTopItem: Boolean)
    fun itemUnSelected(isTopItem: Boolean)
    /** Opens UPI collect. */
    fun addNewCard()
    fun emiSelected(paymentOption: PaymentOption, isForcedPayment: Boolean)
    fun validateOffer(paymentOption: PaymentOption, validateOfferResultListener: ValidateOfferResultListener)
}
