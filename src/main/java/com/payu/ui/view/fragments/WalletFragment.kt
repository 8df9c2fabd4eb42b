/*
 * Inflates the UPI collect layout and wires its pay button. On each tap the payment model is read
 * from the arguments and the entered id is trimmed and checked. The id is then written into the
 * model's UPIOption, and the model goes to the API layer's updatePaymentState with a toolbar built
 * for the option's additional charge.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.payu.base.models.PaymentModel
import com.payu.base.models.UPIOption
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.ViewUtils

/**
 * UPI collect: the user enters a UPI id and pays with it, through the API layer, with the payment
 * model of the arguments ("paymentModel", its option a UPIOption).
 */
class WalletFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.payu_upi_collect, container, false)
        // requireViewById throws if the layout lacks the field, instead of returning null.
        val vpaInput = ViewCompat.requireViewById<EditText>(view, IdRes.etVpa)
        ViewCompat.requireViewById<Button>(view, IdRes.btnVpaPay).setOnClickListener {
            // Read on every tap, not once; without arguments the tap does nothing.
            val paymentModel = arguments?.getParcelable<PaymentModel>("paymentModel") ?: return@setOnClickListener
            val vpa = vpaInput.text.toString().trim()
            // A UPI id is a name and a handle, as in name@bank.
            if (!Regex("[^@\\s]+@[^@\\s]+").matches(vpa)) {
                vpaInput.error = getString(StringIds.payu_invalid_vpa)
                return@setOnClickListener
            }
            (paymentModel.paymentOption as? UPIOption)?.vpa = vpa
            SdkUiInitializer.apiLayer?.updatePaymentState(
                paymentModel,
                ViewUtils.getToolbar(requireContext(), paymentModel.paymentOption?.additionalCharge)
            )
        }
        return view
    }
}
