package com.payu.base.models

/**
 * An offer the user picked or the checkout applied. offerMap holds its entries by offer category
 * (a payment type's name); one offer may fill several entries under one offer key.
 */
data class SelectedOfferInfo(
    var offerMap: HashMap<String, OfferInfo>? = null,
    var isValid: Boolean = false,
    var failureReason: String? = null,
    var totalInstantDiscount: Double? = null,
    /** The amount to pay after the offer's discount. */
    var totalDiscountedAmount: Double? = null,
    var isAutoApply: Boolean = false,
    var isSkuOffer: Boolean = false
)

/** One entry of an offer: its key, texts, and the bank codes it is limited to (null: all). */
data class OfferInfo(
    var offerKey: String? = null,
    var title: String? = null,
    var description: String? = null,
    var bankCodes: List<String>? = null
)
