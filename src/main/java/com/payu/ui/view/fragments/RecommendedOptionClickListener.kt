package com.payu.ui.view.fragments

import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentMode
import com.payu.ui.LayoutIds
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * Clicks on the recommended options: the unlock tile opens the sheet that tells about the
 * saved-options vault; an option is taken as a quick option.
 */
internal class RecommendedOptionClickListener(private val fragment: PaymentOptionFragment) :
    RecommendedOptionAdapter.OnItemClickListener {

    override fun onItemClick(paymentMode: PaymentMode) {
        if (paymentMode.unlockOptionsTile) {
            ViewModelProvider(fragment.requireActivity()).get(PaymentFlowViewModel::class.java)
                .openBottomSheetLiveData.value = Pair(LayoutIds.global_vault_info_bottomsheet, null)
        } else fragment.onItemClick(paymentMode)
    }
}
