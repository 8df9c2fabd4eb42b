/*
 * A mutable holder of the payment request, and every field starts null.
 */
package com.payu.base.models

/** The merchant's payment parameters. */
class PayUPaymentParams {
    /**
     * Values may be null, and the map itself stays null until it is set.
     */
    var additionalParams: HashMap<String, Any?>? = null
    /** The amount to pay, as the merchant gives it. */
    var amount: String? = null
    /** Set for a standing-instruction (SI, recurring) payment. */
    var payUSIParams: PayUSIParams? = null
}
