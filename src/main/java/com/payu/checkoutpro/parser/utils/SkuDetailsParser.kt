/*
 * Builds a SkuDetails from a list of maps, one SKU per non-null map, in list order.
 */
package com.payu.checkoutpro.parser.utils

import com.payu.base.models.SKU
import com.payu.base.models.SkuDetails

object SkuDetailsParser {
    fun parseSkuDetails(skuParams: List<HashMap<String, Any?>?>): SkuDetails {
        val skuList = ArrayList<SKU>()
        // The hard casts throw when quantity is not an Int or a string field is missing or of
        // another type; offerKeys becomes null instead.
        skuParams.filterNotNull().forEach { skuMap ->
            val sku = SKU(
                quantity = skuMap["quantity"] as Int,
                skuAmount = skuMap["skuAmount"] as String,
                skuId = skuMap["skuId"] as String,
                skuName = skuMap["skuName"] as String,
                offerKeys = skuMap["offerKeys"] as? ArrayList<*>
            )
            skuList.add(sku)
        }
        return SkuDetails(skuList)
    }
}
