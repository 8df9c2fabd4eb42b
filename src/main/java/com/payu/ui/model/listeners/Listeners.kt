/*
 * Callback contracts between the payment lists and their screens. They cover selecting an option,
 * updating the header amount, and validating offers. The validate calls return nothing; their
 * outcome comes back later through ValidateOfferResultListener or
 * BottomSheetValidateResultListener as a single isValid flag.
 */
package com.payu.ui.model.listeners

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption

/** What the other-options list asks of its screen. */
interface OnOtherPaymentOptionsAdapterListener {
    fun otherOptionSelected(paymentMode: PaymentMode)
    fun setSelectedPaymentMode(paymentMode: PaymentMode)
    fun updateSelectedPaymentOption(paymentOption: PaymentOption?)
    fun updateHeaderAmount(paymentOption: PaymentOption?)
    fun updateHeaderAmount(paymentOption: PaymentOption, resetAmount: Boolean)
    /**
     * When a listener is given, the result arrives later through onValidateOfferResponse rather
     * than as a return value.
     */
    fun validate(paymentOption: PaymentOption, onValidateOfferResultListener: ValidateOfferResultListener?)
    fun validateOffer()
    fun showOfferView(showOffer: Boolean)
    fun showOfferNotAvailableSnackBar()
}

/** Validation of the offer for an option chosen in a bottom sheet. */
interface BottomSheetValidateApiListener {
    /**
     * The result comes back through onValidateResultListener; both arguments may be null.
     */
    fun validate(paymentOption: PaymentOption?, bsResultListener: BottomSheetValidateResultListener?)
}

interface OfferApplyListener {
    fun removeOffer(isAutoApply: Boolean)
}

interface ValidateOfferResultListener {
    fun onValidateOfferResponse(isValid: Boolean)
}

interface BottomSheetValidateResultListener {
    fun onValidateResultListener(isValid: Boolean)
}
