package com.payu.india.Model

/** A payment product the merchant has, by type. */
class PaymentProductDetails(val type: String? = null)
