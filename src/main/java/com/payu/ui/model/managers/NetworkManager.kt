/*
 * A singleton that holds at most one connectivity receiver. registerReceiver does nothing while a
 * receiver is pending. The receiver clears the field when it fires while online, so the next call
 * can register a fresh one.
 */
package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/**
 * Watches for the connection to come back after a no-internet snackbar: the receiver, registered
 * on the application context, dismisses the snackbar and unregisters itself once online.
 */
object NetworkManager {
    private var receiver: BroadcastReceiver? = null

    fun registerReceiver(context: Context) {
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Connectivity broadcasts also arrive when the connection drops. Those are
                // ignored, and the receiver stays registered until a broadcast finds the device
                // online.
                if (!ViewUtils.isInternetAvailable(context)) return
                ViewUtils.dismissSnackBar()
                context.applicationContext.unregisterReceiver(this)
                receiver = null
            }
        }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
