/*
 * Shows saved payment modes in a white RecyclerView built in code, with this fragment as the
 * QuickOptionsAdapter's click listener. Each click goes to the activity-scoped
 * PaymentFlowViewModel, which either pays with the mode's first option or asks for load and pay.
 * The class is open, so ManageCardsFragment reuses the list unchanged.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * Lists the saved options given in its arguments ("PayUSavedCards"); a click pays with the option
 * as a quick option.
 */
open class SavedOptionsFragment : Fragment(), QuickOptionsAdapter.OnQuickOptionAdapterListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            setBackgroundColor(Color.WHITE)
            layoutManager = LinearLayoutManager(context)
            adapter = QuickOptionsAdapter(
                arguments?.getParcelableArrayList<PaymentMode>("PayUSavedCards") ?: ArrayList(),
                this@SavedOptionsFragment
            )
        }

    override fun onItemClick(paymentMode: PaymentMode) {
        // Shares the activity's model, so the payment or load-and-pay request reaches the host
        // that observes it.
        ViewModelProvider(requireActivity()).get(PaymentFlowViewModel::class.java).onQuickOptionClicked(paymentMode)
    }
}
