package com.payu.base.models

/** The merchant's payment parameters. */
class PayUPaymentParams {
    var additionalParams: HashMap<String, Any?>? = null
}
