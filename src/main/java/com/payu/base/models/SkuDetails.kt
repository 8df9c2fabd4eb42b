/*
 * Wraps the order's list of SKU entries in one value.
 */
package com.payu.base.models

data class SkuDetails(val skuList: ArrayList<SKU>)
