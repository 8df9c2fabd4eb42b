/*
 * What the bank list needs from its host screen: dismissing the sheet, managing focus, checking
 * the activity is still alive and showing snackbars.
 */
package com.payu.ui.model.listeners

import android.view.View

/** The screen around the bank list: focus, sheet and messages. */
interface OnNetBankingAdapterListener {
    fun hideBottomSheet()
    fun clearFocus(endAction: () -> Unit)
    fun getCurrentFocus(): View?
    fun isActivityAlive(): Boolean
    fun showSnackBar(message: String?, icon: Int?, bgColor: Int?)
}
