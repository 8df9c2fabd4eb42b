/*
 * Builds view models for ViewModelProvider, choosing the constructor by the requested class; a
 * class that matches neither branch throws IllegalArgumentException.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentModel

/** Makes the screens' view models that take the application and the screen's arguments map. */
class ViewModelFactory(
    private val application: Application,
    private val params: Map<String, Any?>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(BankListViewModel::class.java) -> BankListViewModel(application, params)
        // Only the "paymentModel" entry is passed on. A missing entry gives null, and a value of
        // another type fails the cast with ClassCastException.
        modelClass.isAssignableFrom(NetBankingViewModel::class.java) ->
            NetBankingViewModel(application, params["paymentModel"] as PaymentModel?)
        else -> throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
    } as T
}
