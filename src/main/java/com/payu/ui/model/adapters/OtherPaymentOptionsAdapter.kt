package com.payu.ui.model.adapters

import android.view.View
import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentMode
import com.payu.ui.StringIds
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener

/**
 * The other payment modes (cards, net banking, UPI, wallets, ...); a click selects the mode
 * through the listener. A mode the user-selected offer applies to is marked as such. This plain
 * list takes the screen's validation and offer listeners and its fragment manager without using them.
 */
class OtherPaymentOptionsAdapter(
    private val listener: OnOtherPaymentOptionsAdapterListener,
    validateApiListener: BottomSheetValidateApiListener,
    paymentModes: ArrayList<PaymentMode>,
    fragmentManager: FragmentManager,
    offerApplyListener: OfferApplyListener
) : PaymentModeAdapter(paymentModes) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (paymentModes[position].offerValid) {
            holder.subText?.text = holder.itemView.context.getString(StringIds.payu_offer_available)
            holder.subText?.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(paymentMode: PaymentMode) = listener.otherOptionSelected(paymentMode)
}
