/*
 * View helpers plus two pieces of UI state: the last shown snackbar and the current progress
 * dialog. Each is kept so that a later call can dismiss it, and each is cleared when dismissed.
 * The colour helpers take a colour string and fall back to a colour resource when the string is
 * null or empty.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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
        // Without an activity or its content view nothing is shown, and the earlier snackbar stays
        // the one dismissSnackBar will close.
        val content = activity?.findViewById<android.view.View>(android.R.id.content) ?: return
        // A null message shows an empty snackbar.
        val snackbar = Snackbar.make(content, message ?: "", Snackbar.LENGTH_LONG)
        // bgColor is a colour resource id, resolved against the activity.
        bgColor?.let { snackbar.view.setBackgroundColor(ContextCompat.getColor(activity, it)) }
        // The text view is found by the Material library's own id, and its text is set to black
        // whatever the background.
        snackbar.view.findViewById<TextView>(R.id.snackbar_text)?.apply {
            setTextColor(android.graphics.Color.BLACK)
            // icon is a drawable resource id placed on the left at its intrinsic size.
            icon?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
        }
        // Kept so that dismissSnackBar, which NetworkManager's receiver calls once the connection
        // returns, can close it.
        shownSnackbar = snackbar
        snackbar.show()
    }

    private var progressDialog: Dialog? = null

    /** A spinner over the screen until hideProgressDialog. */
    fun showProgressDialog(context: Context?) {
        context ?: return
        // Any dialog still showing is dismissed first, so at most one spinner exists and the field
        // always refers to it.
        hideProgressDialog()
        progressDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Not cancelable, so neither back nor an outside touch closes it; only
            // hideProgressDialog does.
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        // With no dialog this does nothing.
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** The next screen's toolbar: the amount to pay with the option's fee. */
    fun getToolbar(context: Context, additionalCharge: Double?): PayuToolbar? =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.let {
            // For example, amount "500" with a charge of 12.5 formats 512.5. A null charge adds
            // zero, and a non-numeric amount gives no toolbar.
            PayuToolbar(context.getString(StringIds.payu_amount, it + (additionalCharge ?: 0.0)))
        }
    /** The snackbar showSnackBar showed last, for dismissSnackBar. */
    private var shownSnackbar: Snackbar? = null

    fun dismissSnackBar() {
        shownSnackbar?.dismiss()
        shownSnackbar = null
    }

    fun isInternetAvailable(context: Context?): Boolean {
        // With no active network, activeNetworkInfo is null, which counts as offline.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        // Alpha follows the enabled state: 1 when enabled and 0.5 when disabled (see disableView).
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun showSoftKeyboard(activity: Activity?) {
        // Only changes the window's soft-input mode; no view is focused.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    fun hideSoftKeyboard(activity: Activity?) {
        // With nothing focused there is no window token, so nothing is hidden.
        activity?.currentFocus?.let { hideSoftKeyboard(it) }
    }

    /**
     * Uses the view's window token, so any view in the window works.
     */
    fun hideSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** color as "#RRGGBB", else the colour resource defaultColor. */
    private fun colorOf(context: Context, color: String?, defaultColor: Int): Int =
        if (color.isNullOrEmpty()) ContextCompat.getColor(context, defaultColor) else Color.parseColor(color)

    /** The 1dp stroke of the view's shape background. */
    fun updateStrokeColor(context: Context, view: View?, color: String?, defaultColor: Int) {
        (view?.background?.mutate() as? GradientDrawable)
            ?.setStroke((context.resources.displayMetrics.density + 0.5f).toInt(), colorOf(context, color, defaultColor))
    }

    /**
     * A null string makes colorOf always use the resource. The stroke width is the screen density
     * plus 0.5, truncated: 2.75 gives 3 px.
     */
    fun updateStrokeColor(context: Context, view: View?, color: Int) = updateStrokeColor(context, view, null, color)

    fun updateTextColor(context: Context, textView: TextView?, color: String?, defaultColor: Int) {
        // A null or empty string falls back to the resource colour.
        textView?.setTextColor(colorOf(context, color, defaultColor))
    }

    fun updateBackgroundColor(context: Context, view: View?, color: String?, defaultColor: Int) {
        // Sets a tint over the background instead of replacing it, so the drawable's shape is
        // kept.
        view?.backgroundTintList = ColorStateList.valueOf(colorOf(context, color, defaultColor))
    }

    /** A null or empty color keeps the button's own. */
    fun updateButtonTextColor(button: Button?, color: String?) {
        // Unlike the other colour helpers, there is no fallback resource.
        if (!color.isNullOrEmpty()) button?.setTextColor(Color.parseColor(color))
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        progressBar?.indeterminateTintList = ColorStateList.valueOf(Color.parseColor(color))
    }
}
