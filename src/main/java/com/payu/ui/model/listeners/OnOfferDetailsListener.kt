/*
 * Callbacks the bank list's offer rows use to change, remove or re-apply the selected offer and to
 * toggle the change-offer and SKU sheet views.
 */
package com.payu.ui.model.listeners

/** The offer rows of the bank list. */
interface OnOfferDetailsListener {
    fun updateSelectedOfferForUserSelected()
    fun removeOffer()
    fun removeOffer(isAutoApply: Boolean)
    fun showChangeOfferView(shouldShowChangeOffer: Boolean, isAutoApply: Boolean)
    fun showSkuBottomSheet(show: Boolean)
    fun updateOffer()
    fun removeOffers()
}
