/*
 * Flow states of a payment, parcelled within PaymentModel by constant name.
 */
package com.payu.base.models

enum class PaymentState {
    Default, INTENT, VPAEligibility, MobileEligibility, VpaAndMobileEligibility, MCP
}
