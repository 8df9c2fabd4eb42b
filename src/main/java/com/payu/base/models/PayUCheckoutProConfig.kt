/*
 * The settings start with RE options off and no colours set.
 */
package com.payu.base.models

/** The merchant's settings of the checkout screens. */
class PayUCheckoutProConfig {
    /** Shows the recommended (RE) options. */
    var enableREOptions: Boolean = false
    /** Colours as "#RRGGBB"; null keeps the screens' own. */
    var primaryColor: String? = null
    var baseTextColor: String? = null
}
