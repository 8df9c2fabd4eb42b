/*
 * Payment kinds, parcelled by constant name inside options and modes.
 */
package com.payu.base.models

enum class PaymentType {
    CARD, NB, UPI, UPI_INTENT, WALLET, BNPL, SODEXO, CLOSED_LOOP_WALLET, EMI
}
