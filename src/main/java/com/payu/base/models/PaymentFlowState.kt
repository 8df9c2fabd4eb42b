/*
 * Wraps one nullable PaymentState behind a getter and setter; PaymentModel parcels only that state
 * and rebuilds the wrapper on read.
 */
package com.payu.base.models

/**
 * Where a payment stands in its flow. The state is set and read through the two functions only:
 * with no paymentState property, `PaymentFlowState().apply { setPaymentState(paymentState) }`
 * hands on the caller's own paymentState.
 */
class PaymentFlowState {
    private var state: PaymentState? = null

    fun getPaymentState(): PaymentState? = state

    fun setPaymentState(paymentState: PaymentState?) {
        state = paymentState
    }
}
