/*
 * Builds an option's two-key otherParams map, and maps scheme and card-type codes to enum
 * constants case-insensitively, falling back to UNKNOWN.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.CardScheme
import com.payu.base.models.CardType

object PaymentParamUtils {
    /** The otherParams of an option: its payment gateway and bank code. */
    fun createOtherParams(pg: String?, bankCode: String?): HashMap<String, Any?> =
        hashMapOf("pg" to pg, "bankCode" to bankCode)

    /**
     * A null code matches no constant's name, so it gives UNKNOWN.
     */
    fun getCardScheme(code: String?): CardScheme =
        CardScheme.values().firstOrNull { it.name.equals(code, true) } ?: CardScheme.UNKNOWN

    fun getCardType(code: String): CardType =
        CardType.values().firstOrNull { it.name.equals(code, true) } ?: CardType.UNKNOWN
}
