/*
 * A recommended-option list whose click listener is attached after construction through
 * setOnItemClickListener, not passed to the constructor.
 */
package com.payu.ui.model.adapters

import com.payu.base.models.PaymentMode

/** The recommended options (led by the vault's unlock tile when there is one). */
class RecommendedOptionAdapter(recommendedOptions: ArrayList<PaymentMode>) : PaymentModeAdapter(recommendedOptions) {

    interface OnItemClickListener {
        fun onItemClick(paymentMode: PaymentMode)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun onItemClick(paymentMode: PaymentMode) {
        // Until a listener is set, clicks are dropped.
        itemClickListener?.onItemClick(paymentMode)
    }
}
