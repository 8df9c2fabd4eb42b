package com.payu.india.Model

/** A bank (or app) of a payment mode, with the additional charge PayU adds for it. */
class PaymentDetails(
    private val bankCode: String = "",
    private val additionalCharge: String? = null
) {
    fun j(): String = bankCode

    fun i(): String? = additionalCharge
}
