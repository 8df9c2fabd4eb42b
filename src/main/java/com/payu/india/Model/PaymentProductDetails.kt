package com.payu.india.Model

/** A payment product the merchant has, by type. */
class PaymentProductDetails(private val type: String? = null) {
    fun a(): String? = type
}
