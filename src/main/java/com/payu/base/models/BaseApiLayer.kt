/*
 * Defines the contract the checkout works through: fetching options, validating offers, moving a
 * payment forward, unlocking the vault and looking up IFSC codes. Each call answers through a
 * callback rather than a return value. The two fields start null and are plain mutable properties,
 * so whatever was set last is what later calls see.
 */
package com.payu.base.models

/**
 * The checkout's layer over PayU's APIs, holding the merchant's payment parameters and settings.
 * Its answers reach their listeners on the main thread.
 */
abstract class BaseApiLayer {
    /**
     * Holds the amount, SI details and extra parameters; it is null until someone assigns it.
     */
    var payUPaymentParams: PayUPaymentParams? = null
    var config: PayUCheckoutProConfig? = null

    /** The checkout's options: the quick (saved) modes, the other modes and the recommended ones. */
    abstract fun fetchPaymentOptions(
        listener: (quickOptions: ArrayList<PaymentMode>, otherOptions: ArrayList<PaymentMode>, recommendedOptions: ArrayList<PaymentMode>) -> Unit
    )

    /**
     * Checks offer against a payment option of the offer category and bank code; listener gets
     * the offer with its validity and, when not valid, the failure reason.
     */
    abstract fun validateOfferDetails(offer: SelectedOfferInfo, offerCategory: String?, bankCode: String?, listener: (SelectedOfferInfo) -> Unit)

    /**
     * Moves the payment on with the chosen option in its flow state; onFailure gets the reason of a
     * payment it refuses.
     */
    abstract fun updatePaymentState(paymentModel: PaymentModel, toolbar: PayuToolbar?, onFailure: (reason: String?) -> Unit = {})

    /**
     * Unlocks the user's saved-options vault (a sign-in with PayU's vault); listener gets the
     * vault's user token and phone number, or null for both when it is refused.
     */
    abstract fun unlockGlobalVault(listener: (userToken: String?, phoneNumber: String?) -> Unit)

    /** Looks up an IFSC code; listener gets the name of its bank, or null for an unknown code. */
    abstract fun fetchIFSCDetails(ifscCode: String, listener: (bankName: String?) -> Unit)
}
