package com.payu.india.Model

/** A bank (or app) of a payment mode, with the additional charge PayU adds for it. */
class PaymentDetails(
    val bankCode: String = "",
    val additionalCharge: String? = null
)
