/*
 * Serves as the OnBottomSheetListener of a RoundedCornerBottomSheet. The sheet calls
 * getInflatedView after inflating its layout, and all the work here happens in that one call.
 * balance and amount arrive as text. They are parsed only to compute the shortfall; the displayed
 * strings use them unchanged.
 */
package com.payu.ui.model.managers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.payu.ui.IdRes
import com.payu.ui.StringIds
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * Fills the load-and-pay sheet of a Sodexo card or closed-loop wallet: its name, balance and the
 * amount to pay, with the amount to load proposed as what the balance lacks. The button hands the
 * entered load amount to onLoadAndPay and closes the sheet; a non-numeric entry does nothing.
 */
class ClwBottomSheetHandler(
    private val context: Context?,
    private val onLoadAndPay: (Double) -> Unit,
    private val bankName: String?,
    private val balance: String,
    private val amount: String
) : RoundedCornerBottomSheet.OnBottomSheetListener {

    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        // Without a context no strings can be formatted, so the sheet stays as inflated.
        val context = context ?: return
        view.findViewById<TextView>(IdRes.tvLnpBankName)?.text = bankName
        view.findViewById<TextView>(IdRes.tvLnpBalance)?.text = context.getString(StringIds.payu_balance, balance)
        view.findViewById<TextView>(IdRes.tvLnpAmount)?.text = context.getString(StringIds.payu_amount_to_pay, amount)
        val loadAmountInput = view.findViewById<EditText>(IdRes.etLoadAmount)
        // An unparsable balance counts as zero. For example, amount "500" and balance "120.5" give
        // a shortfall of 379.5, which is prefilled as "379.5". A balance of "600" gives -100, so
        // the field stays empty.
        val shortfall = amount.toDouble() - (balance.toDoubleOrNull() ?: 0.0)
        if (shortfall > 0) loadAmountInput?.setText(shortfall.toString())
        view.findViewById<View>(IdRes.btnLoadAndPay)?.setOnClickListener {
            // The field is read when the button is clicked, so an edit by the user replaces the
            // prefilled shortfall.
            loadAmountInput?.text.toString().toDoubleOrNull()?.let {
                onLoadAndPay(it)
                roundedCornerBottomSheet.dismiss()
            }
        }
    }
}
