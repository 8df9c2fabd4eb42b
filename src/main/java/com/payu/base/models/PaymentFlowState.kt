package com.payu.base.models

/** Where a payment stands in its flow. */
class PaymentFlowState {
    var paymentState: PaymentState? = null
}
