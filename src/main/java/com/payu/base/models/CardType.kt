/*
 * Card kinds, parcelled by constant name within CardBinInfo.
 */
package com.payu.base.models

enum class CardType {
    CC, DC, UNKNOWN
}
