package com.payu.base.models;

/**
 * Where a payment stands in its flow. Written in Java so that Kotlin callers set the state both as
 * a property and through setPaymentState().
 */
public class PaymentFlowState {
    private PaymentState paymentState;

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }
}
