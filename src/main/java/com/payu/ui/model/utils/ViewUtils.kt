package com.payu.ui.model.utils

import android.app.Activity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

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
}
