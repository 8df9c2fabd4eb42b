/*
 * Both values are plain strings, null until the merchant sets them.
 */
package com.payu.base.models

/** A standing instruction (recurring payment): what is charged and how often. */
class PayUSIParams {
    var billingAmount: String? = null
    var billingCycle: String? = null
}
