/*
 * Parcelled by constant name, so a renamed constant fails to read back.
 */
package com.payu.base.models

/** Card networks, named by PayU's bank codes for them. */
enum class CardScheme {
    VISA, MAST, MAES, AMEX, DINR, JCB, RUPAY, UNKNOWN
}
