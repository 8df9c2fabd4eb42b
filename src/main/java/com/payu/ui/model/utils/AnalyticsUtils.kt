/*
 * Every event goes through logData, which writes one info line to the system log. The line holds
 * the event name, the map's toString and the context's package name. The other methods only name
 * an event and build its map.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentType

/** The checkout's analytics events, written to the log under the tag "PayUAnalytics". */
object AnalyticsUtils {
    private const val TAG = "PayUAnalytics"

    fun logData(context: Context, eventName: String, data: HashMap<String, Any>) {
        // For example, logL2ClickEvents with UPI and section "L1" writes a line such as "L2 Click
        // {paymentType=UPI, section=L1} (package)". The order of keys in a HashMap is not fixed.
        Log.i(TAG, "$eventName $data (${context.packageName})")
    }

    fun logCheckoutL1CTAClickEvent(context: Context, ctaName: String, section: String) {
        logData(context, "L1 CTA Click", hashMapOf("ctaName" to ctaName, "section" to section))
    }

    fun logCheckoutScreenLoadedEvent(context: Context, loadTime: Long?) {
        // A null load time is logged as the string "unknown", so the values of this map have mixed
        // types.
        logData(context, "Checkout Screen Loaded", hashMapOf("loadTime" to (loadTime ?: "unknown")))
    }

    fun logGvDataShown(context: Context, eventName: String, lastOptionIndex: Int, linked: Boolean, hidden: Boolean, optionCount: Int) {
        logData(context, eventName, hashMapOf("lastOptionIndex" to lastOptionIndex, "linked" to linked, "hidden" to hidden, "optionCount" to optionCount))
    }

    fun logGVDataForKibana(context: Context, eventName: String, lastOptionIndex: Int, optionCount: Int, hidden: Boolean, linked: Boolean) {
        // Logs the same fields as logGvDataShown under the event name with a fixed suffix
        // appended. The arguments are passed in that method's order, where linked comes before
        // hidden.
        logGvDataShown(context, "$eventName (Kibana)", lastOptionIndex, linked, hidden, optionCount)
    }

    fun logL2ClickEvents(context: Context, paymentType: PaymentType, section: String) {
        logData(context, "L2 Click", hashMapOf("paymentType" to paymentType.name, "section" to section))
    }
}
