/*
 * Routes taps in the recommended-options list of a PaymentOptionFragment: the shared
 * PaymentFlowViewModel handles the unlock tile, and the fragment handles every other option.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentMode
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * Clicks on the recommended options: the unlock tile unlocks the saved-options vault (refused,
 * the sheet that tells about the vault opens); an option is taken as a quick option.
 */
internal class RecommendedOptionClickListener(private val fragment: PaymentOptionFragment) :
    RecommendedOptionAdapter.OnItemClickListener {

    override fun onItemClick(paymentMode: PaymentMode) {
        if (paymentMode.unlockOptionsTile) {
            // Scoped to the activity, this is the same PaymentFlowViewModel the other screens
            // observe, so an unlock republishes their quick and recommended lists.
            ViewModelProvider(fragment.requireActivity()).get(PaymentFlowViewModel::class.java).unlockGlobalVault()
        } else fragment.onItemClick(paymentMode)
    }
}
