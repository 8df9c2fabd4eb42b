/*
 * The activity observes PaymentFlowViewModel: each LiveData it exposes maps to one UI action here,
 * and the view model touches no views. The container starts with PaymentOptionFragment. Further
 * screens are pushed onto the back stack under their tag, and emptying the stack resets the
 * selection. One field tracks the latest bottom sheet, so hideBottomSheet closes only the sheet
 * opened most recently.
 */
package com.payu.ui.view.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.commonui.model.widgets.BottomSheetFragment
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.StringIds
import com.payu.ui.view.customViews.OfferDialog
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * Hosts the checkout screens under the amount header. It shows PaymentOptionFragment, starts the
 * checkout (the API layer in SdkUiInitializer gives the payment options) and does what the view
 * model asks of it: open a fragment, open and hide a bottom sheet, show offer details. The vault
 * sheets' actions reach the view model through onSheetCreated.
 */
class CheckoutActivity : AppCompatActivity(), BottomSheetFragment.BottomSheetListener {

    private lateinit var viewModel: PaymentFlowViewModel
    private var bottomSheet: BottomSheetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.payu_checkout_activity)
        // Scoped to the activity, so fragments that request the activity's view model share this
        // instance and its LiveData.
        viewModel = ViewModelProvider(this).get(PaymentFlowViewModel::class.java)
        val header = findViewById<TextView>(IdRes.tvHeaderAmount)
        // A null amount clears the header text.
        viewModel.headerAmountLiveData.observe(this, Observer { header?.text = it?.let { amount -> getString(StringIds.payu_amount, amount) } })
        viewModel.openFragmentLiveData.observe(this, Observer { event ->
            event.contentIfNotHandled?.let { (fragment, tag, toolbar) ->
                toolbar?.amount?.let { header?.text = it }
                // A toolbar amount, when present, replaces the header text first. Each screen
                // replaces the container and is added to the back stack under its tag, so back
                // returns to the previous screen.
                supportFragmentManager.beginTransaction().replace(IdRes.payu_fragment_container, fragment, tag)
                    .addToBackStack(tag).commit()
            }
        })
        viewModel.openBottomSheetLiveData.observe(this, Observer { (layoutId, listener) ->
            bottomSheet = BottomSheetFragment().apply {
                arguments = Bundle().apply { putInt("layoutId", layoutId) }
                this.listener = listener
            }
            // Each new sheet overwrites the field, so an older sheet still showing can no longer
            // be hidden through it.
            bottomSheet?.show(supportFragmentManager, SHEET_TAG)
        })
        // dismissAllowingStateLoss also works after the activity has saved its state; a false
        // value does nothing.
        viewModel.hideBottomSheet.observe(this, Observer { if (it) bottomSheet?.dismissAllowingStateLoss() })
        viewModel.showOfferDetailsLiveData.observe(this, Observer { if (it.contentIfNotHandled == true) OfferDialog(this).show() })
        // Back on the payment options, nothing on the back stack: no option stays selected.
        supportFragmentManager.addOnBackStackChangedListener {
            // Runs on every back-stack change, but only reaching zero entries triggers the reset.
            if (supportFragmentManager.backStackEntryCount == 0) viewModel.resetPaymentOptionSelection()
        }
        // Only on a fresh start. After recreation, the fragment manager restores the fragments and
        // the view model keeps its state, so the checkout is not restarted.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(IdRes.payu_fragment_container, PaymentOptionFragment()).commit()
            viewModel.startCheckout()
        }
    }

    /** The vault sheets: settings (manage saved options, log out) and info (close). */
    override fun onSheetCreated(view: View, sheetFragment: BottomSheetFragment) {
        // Every button is looked up with a safe call, so one method serves both sheet layouts; ids
        // missing from the current layout are skipped.
        view.findViewById<View>(IdRes.tvGvManageSavedOptions)?.setOnClickListener {
            closeSheet(sheetFragment)
            viewModel.openManageCards()
        }
        view.findViewById<View>(IdRes.tvGvLogout)?.setOnClickListener {
            closeSheet(sheetFragment)
            // Setting value notifies the observers straight away; it has to run on the main
            // thread, as click listeners do.
            viewModel.logoutGlobalVaultLiveData.value = true
        }
        view.findViewById<View>(IdRes.btnGvInfoClose)?.setOnClickListener { closeSheet(sheetFragment) }
    }

    private fun closeSheet(sheetFragment: BottomSheetFragment) {
        sheetFragment.dismissAllowingStateLoss()
        // Closing from a button goes through the same view-model update as the sheet's own close
        // callback.
        handleBottomSheetClose()
    }

    override fun handleBottomSheetClose() {
        // Tells the view model the vault sheet is no longer shown.
        viewModel.updateGlobalVaultBottomSheetState(showGlobalBottomSheet = false)
    }

    companion object {
        private const val SHEET_TAG = "PayUBottomSheet"
    }
}
