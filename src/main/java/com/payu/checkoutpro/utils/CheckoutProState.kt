/*
 * Keeps checkout-wide state in a singleton object, so every caller reads and writes the same
 * fields, and they keep their values until reassigned. Both payment-mode builders go through
 * balanceMode, which wraps a single SodexoCardOption whose otherParams come from
 * PaymentParamUtils.createOtherParams. The closed-loop wallet takes its bank code from the
 * response, while the SODEXO mode uses fixed values.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.BaseApiLayer
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.india.Model.PayuResponse

/** What the checkout knows of the merchant and the user while it runs. */
object CheckoutProState {
    /** The merchant's payment options by type, each by bank code. */
    @JvmField
    var paymentOptionsByType = HashMap<PaymentType, HashMap<String, PaymentOption>>()
    /**
     * Null until a caller assigns it; nothing in this object sets this field or the next one.
     */
    var payuResponse: PayuResponse? = null
    var baseApiLayer: BaseApiLayer? = null
    /** The saved Sodexo card's source id. */
    var urn: String? = null
    /** Set while the user's saved options are hidden. */
    var isHidden = false

    /** The merchant's closed-loop wallet, named by the response's wallet identifier. */
    fun getWalletUrnPaymentMode(payuResponse: PayuResponse?) =
        balanceMode(PaymentType.CLOSED_LOOP_WALLET, "CLW", payuResponse?.closedLoopWallet?.walletIdentifier)

    /** The saved Sodexo meal card. */
    @Suppress("UNUSED_PARAMETER")
    fun getSodexoPaymentMode(payuResponse: PayuResponse?) =
        balanceMode(PaymentType.SODEXO, "MC", "SODEXO")

    /**
     * Example: a wallet identifier W1 gives type CLOSED_LOOP_WALLET and one option with pg CLW and
     * bankCode W1. A null response or wallet gives bankCode null.
     */
    private fun balanceMode(type: PaymentType, pg: String, bankCode: String?) = PaymentMode().apply {
        this.type = type
        optionDetail = arrayListOf(SodexoCardOption().apply {
            paymentType = type
            otherParams = PaymentParamUtils.createOtherParams(pg, bankCode)
        })
    }
}
