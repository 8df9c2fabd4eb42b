package com.payu.base.models

/** One product of the order, for SKU offers. */
data class SKU(
    val quantity: Int,
    val skuAmount: String,
    val skuId: String,
    val skuName: String,
    val offerKeys: ArrayList<*>?
)
