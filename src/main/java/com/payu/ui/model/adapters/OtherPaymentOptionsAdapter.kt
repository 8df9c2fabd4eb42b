/*
 * Adds click handling to PaymentModeAdapter: each click first reports the mode, then one of four
 * branches runs. choose is the step shared by a single option and one picked from the sheet.
 * answer builds a callback tied to that option, and it pays only while chosenOption still points
 * at that option. pay clears chosenOption, so a late validation reply that arrives after payment
 * or after a newer choice pays nothing.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.StringIds
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * The other payment modes (cards, net banking, UPI, wallets, ...). A click selects the mode; net
 * banking, UPI and EMI go on to the bank list. Another mode's option (its only one, else the one
 * chosen in a bottom sheet listing them) becomes the selected option, shown in the header with
 * its fee, and is paid through the view model as a quick option is: at once, or with a user-selected
 * offer once the offer is valid for it. A mode the user-selected offer applies to is marked as
 * such.
 */
class OtherPaymentOptionsAdapter(
    private val listener: OnOtherPaymentOptionsAdapterListener,
    private val validateApiListener: BottomSheetValidateApiListener,
    paymentModes: ArrayList<PaymentMode>,
    private val fragmentManager: FragmentManager,
    offerApplyListener: OfferApplyListener
) : PaymentModeAdapter(paymentModes) {

    /** The option chosen last and not paid yet: a validation answer pays for it alone. */
    private var chosenOption: PaymentOption? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The base bind runs first; a mode marked offerValid then gets the offer line as its sub
        // text, and any other mode keeps the sub text as bound.
        if (paymentModes[position].offerValid) {
            holder.subText?.text = holder.itemView.context.getString(StringIds.payu_offer_available)
            holder.subText?.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(paymentMode: PaymentMode) {
        listener.setSelectedPaymentMode(paymentMode)
        val type = paymentMode.type
        val options = paymentMode.optionDetail.orEmpty()
        when {
            // Branch order matters: these three types never reach the single-option or sheet
            // paths, even when they have one option.
            type == PaymentType.NB || type == PaymentType.UPI || type == PaymentType.EMI -> listener.otherOptionSelected(paymentMode)
            // A lone option skips the sheet, and any validation goes through listener.validate.
            options.size == 1 -> choose(options[0]) { listener.validate(it, answer(it)) }
            // Checked only when there are several options (or none): a user-selected offer that
            // does not apply to the mode's type shows a snackbar instead of the sheet. A null type
            // falls through to the sheet, and an empty option list gives a sheet with no rows.
            InternalConfig.userSelectedOfferInfo != null && type != null && !Utils.isOfferAvailableInPaymentType(type) ->
                listener.showOfferNotAvailableSnackBar()
            else -> RoundedCornerBottomSheet.newInstance(LayoutIds.payu_payment_options_bottom_sheet, object : RoundedCornerBottomSheet.OnBottomSheetListener {
                override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) = options.forEach { option ->
                    val row = LayoutInflater.from(view.context).inflate(LayoutIds.payu_payment_mode_item, view as ViewGroup, false)
                    row.findViewById<TextView>(IdRes.tvPaymentModeName)?.text = option.bankName
                    row.setOnClickListener {
                        // The sheet closes before the option is chosen; validation from here goes
                        // through validateApiListener rather than listener.
                        roundedCornerBottomSheet.dismiss()
                        choose(option) { validateApiListener.validate(it, answer(it)) }
                    }
                    view.addView(row)
                }
            }).show(fragmentManager, OPTIONS_SHEET_TAG)
        }
    }

    /** Selects the option and shows it in the header; with a user-selected offer it is validated first, else paid. */
    private fun choose(option: PaymentOption, validate: (PaymentOption) -> Unit) {
        listener.updateSelectedPaymentOption(option)
        listener.updateHeaderAmount(option)
        // Recorded before validation so that answer can tell whether this option is still the
        // latest choice.
        chosenOption = option
        if (InternalConfig.userSelectedOfferInfo != null) validate(option) else pay(option)
    }

    /** The validation's answer for option (the screen answers the last listeners it was given of both kinds). */
    private fun answer(option: PaymentOption) = object : ValidateOfferResultListener, BottomSheetValidateResultListener {
        override fun onValidateOfferResponse(isValid: Boolean) = onValidateResultListener(isValid)

        override fun onValidateResultListener(isValid: Boolean) {
            // Example: choose A, then B before A's reply arrives. A's valid reply is ignored
            // because chosenOption is B, and B's valid reply pays B.
            if (isValid && chosenOption === option) pay(option)
        }
    }

    private fun pay(option: PaymentOption) {
        chosenOption = null
        // The listener must be a Fragment attached to an activity, or the cast or requireActivity
        // throws. The view model is scoped to that activity, so other callers on the same activity
        // get the same instance.
        ViewModelProvider((listener as Fragment).requireActivity()).get(PaymentFlowViewModel::class.java).pay(option)
    }

    companion object {
        private const val OPTIONS_SHEET_TAG = "paymentOptionsSheet"
    }
}
