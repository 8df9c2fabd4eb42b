package com.payu.base.models

/** The checkout's layer over PayU's APIs, holding the merchant's payment parameters. */
open class BaseApiLayer {
    var payUPaymentParams: PayUPaymentParams? = null
}
