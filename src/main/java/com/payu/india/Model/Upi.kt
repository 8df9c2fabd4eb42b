package com.payu.india.Model

/** The UPI eligibility PayU reports, as a PaymentState name. */
class Upi(private val status: String? = null) {
    fun a(): String? = status
}
