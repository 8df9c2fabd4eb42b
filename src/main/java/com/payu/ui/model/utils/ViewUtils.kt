package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.PayuToolbar
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds

/** View helpers of the checkout screens. */
object ViewUtils {
    /** A long snackbar over the activity's content, with the icon before the text and the background colour given. */
    fun showSnackBar(message: String?, icon: Int?, activity: Activity?, bgColor: Int? = null) {
        val content = activity?.findViewById<android.view.View>(android.R.id.content) ?: return
        val snackbar = Snackbar.make(content, message ?: "", Snackbar.LENGTH_LONG)
        bgColor?.let { snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, it)) }
        snackbar.view.findViewById<TextView>(R.id.snackbar_text)?.apply {
            setTextColor(android.graphics.Color.BLACK)
            icon?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
        }
        snackbar.show()
    }

    private var progressDialog: Dialog? = null

    /** A spinner over the screen until hideProgressDialog. */
    fun showProgressDialog(context: Context?) {
        context ?: return
        hideProgressDialog()
        progressDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** The next screen's toolbar: the amount to pay with the option's fee. */
    fun getToolbar(context: Context, additionalCharge: Double?): PayuToolbar? =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.let {
            PayuToolbar(context.getString(StringIds.payu_amount, it + (additionalCharge ?: 0.0)))
        }
}
