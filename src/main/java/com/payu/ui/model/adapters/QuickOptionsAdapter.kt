/*
 * A saved-option list whose clicks go to the listener given at construction. setQuickOptionList
 * swaps in a new list and redraws every row.
 */
package com.payu.ui.model.adapters

import com.payu.base.models.PaymentMode

/** The quick (saved) options; a click goes to the screen's listener. */
class QuickOptionsAdapter(quickOptions: ArrayList<PaymentMode>, private val listener: OnQuickOptionAdapterListener) :
    PaymentModeAdapter(quickOptions) {

    interface OnQuickOptionAdapterListener {
        fun onItemClick(paymentMode: PaymentMode)
    }

    fun setQuickOptionList(quickOptions: ArrayList<PaymentMode>) {
        paymentModes = quickOptions
        // The whole list changed, so every row is rebound without any per-item diff.
        notifyDataSetChanged()
    }

    override fun onItemClick(paymentMode: PaymentMode) = listener.onItemClick(paymentMode)
}
