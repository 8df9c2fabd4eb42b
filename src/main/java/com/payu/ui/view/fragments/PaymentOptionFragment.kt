/*
 * Drives the checkout screen that lists payment options. onCreateView inflates the layout, binds
 * the views into nullable fields and gets the activity-scoped PaymentFlowViewModel.
 * observeViewModel then subscribes each view-model LiveData to a static handler in the companion
 * object, which receives the fragment and updates its views and fields. The fragment also
 * implements the adapter and bottom-sheet listener interfaces and forwards user actions back to
 * the view model. Handlers share fields: savedCards is read by updateOfferSummary,
 * checkoutLoadTime by onOtherOptionsChanged, and the global vault counters by the analytics calls,
 * so later handlers see what earlier ones stored.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.ColorIds
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.ActionBottomSheet
import com.payu.ui.view.customViews.OfferDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentFlowViewModel

/**
 * Implements the listener interfaces itself so the quick-option and other-option adapters can call
 * straight back into it. Every view field stays null until onCreateView binds it, which is why all
 * access goes through safe calls.
 */
internal class PaymentOptionFragment : Fragment(), View.OnClickListener, BottomSheetValidateApiListener, QuickOptionsAdapter.OnQuickOptionAdapterListener, OfferApplyListener, OnOtherPaymentOptionsAdapterListener {

    private var tpvInfoText: TextView? = null
    private var tpvSummaryLayout: ConstraintLayout? = null
    private var siSummaryLayout: ConstraintLayout? = null
    private var paymentViewModel: PaymentFlowViewModel? = null
    private var quickOptionsList: RecyclerView? = null
    private var quickOptionsLayout: ConstraintLayout? = null
    private var globalVaultResultLayout: ConstraintLayout? = null
    private var otherOptionsList: RecyclerView? = null
    private var otherOptionsLayout: ConstraintLayout? = null
    private var unlockInfoIcon: ImageView? = null
    private var gvSettingsIcon: ImageView? = null
    private var unlockSavedOptionsLayout: ConstraintLayout? = null
    /**
     * Set by populateRecommendedOptions to the last index of the recommended list, so three tiles
     * give 2. It only changes when that list is non-empty and is reported by the quick-option
     * analytics.
     */
    private var lastOptionIndex: Int = 0
    /**
     * Set to the quick-option count only when a stored global vault token exists and the emitted
     * list is non-empty. An empty emission keeps the previous count.
     */
    private var globalVaultOptionCount: Int = 0
    /**
     * Only ever set to true, in onQuickOptionsChanged, once a stored global vault token is found.
     */
    private var globalVaultLinked: Boolean = false
    /**
     * Set to true by hideQuickOptionsForGlobalVault and never cleared in this class.
     */
    private var globalVaultHidden: Boolean = false
    private var viewAllText: TextView? = null
    private val fragmentTag = "PaymentOptionFragment"
    /**
     * Remembers whether the quick options are expanded. onClick recomputes it, and each new
     * quick-option emission reuses it so a refreshed list keeps the user's choice.
     */
    private var viewAllExpanded = false
    /**
     * Replaced wholesale by onSavedCardsChanged and may become null. updateOfferSummary hands it
     * to the view model and to OfferFilterManager.
     */
    private var savedCards: ArrayList<PaymentMode>? = ArrayList()
    /**
     * Holds the same PaymentMode objects that were given to OtherPaymentOptionsAdapter, because
     * addAll copies references. The offerValid flags that refreshOfferValidity writes here are
     * therefore the ones that adapter holds.
     */
    private val paymentModes: ArrayList<PaymentMode> = ArrayList()
    /**
     * Cleared and refilled on each quick-option emission.
     */
    private val quickOptions: ArrayList<PaymentMode> = ArrayList()
    /**
     * Stored by the first validate overload. It is called with true on a successful validation and
     * with false when the offer is reported as not applicable.
     */
    private var validateOfferListener: ValidateOfferResultListener? = null
    /**
     * Stored by the bottom-sheet validate overload and called only on a successful validation.
     */
    private var bottomSheetValidateListener: BottomSheetValidateResultListener? = null
    private var checkoutOptionsLayout: ConstraintLayout? = null
    private var siSummaryTitle: TextView? = null
    /**
     * Reused across emissions so the list keeps one adapter. onQuickOptionsChanged sets it to null
     * while a user-selected offer exists, which makes setupQuickOptions build a fresh one.
     */
    private var quickOptionsAdapter: QuickOptionsAdapter? = null
    /**
     * Null until the load-time LiveData emits. Whatever value it holds when other options arrive
     * is what gets logged.
     */
    private var checkoutLoadTime: Long? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var offerDiscount: TextView? = null
    private var removeOfferButton: TextView? = null
    private var changeOfferLayout: ConstraintLayout? = null
    private var globalVaultTitleLayout: RelativeLayout? = null
    private var unlockResultText: TextView? = null
    private var recommendedOptionsList: RecyclerView? = null
    private var globalVaultPhoneText: TextView? = null
    private var recommendedOptionLayout: ConstraintLayout? = null
    private var phoneSettingLayout: ConstraintLayout? = null
    private var manageOptionIcon: ImageView? = null

    /**
     * Shows the quick-options block and hides the unlock prompt. Each call installs a new vertical
     * layout manager, which replaces the horizontal one set in onCreateView. The adapter is
     * created only once; after that the given list is pushed into it.
     */
    private fun setupQuickOptions(quickOptions: ArrayList<PaymentMode>) {
        unlockSavedOptionsLayout?.visibility = View.GONE
        quickOptionsLayout?.visibility = View.VISIBLE
        quickOptionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        if (quickOptionsAdapter == null)
            quickOptionsAdapter = QuickOptionsAdapter(quickOptions,this)
        else quickOptionsAdapter?.setQuickOptionList(quickOptions)
        quickOptionsList?.adapter = quickOptionsAdapter
    }

    /**
     * Lists of two or fewer are shown in full with the toggle hidden. Longer lists show everything
     * with a "view less" label when expanded, or only the first two with a "view all" label when
     * collapsed. For example, five options collapsed show two items under "view all".
     */
    private fun updateQuickOptionsVisibility(isExpanded: Boolean, quickOptions: java.util.ArrayList<PaymentMode>) {
        if (quickOptions.size <= 2) {
            setupQuickOptions(quickOptions)
            viewAllText?.visibility = View.GONE
        } else {
            if (isExpanded) {
                setupQuickOptions(quickOptions)
                viewAllText?.text = context?.getString(StringIds.payu_view_less)
                viewAllText?.visibility = View.VISIBLE
            } else {
                // take returns a read-only List, so it is copied into a new ArrayList. The adapter
                // then holds just these two items, not the full list.
                setupQuickOptions(ArrayList(quickOptions.take(2)))
                viewAllText?.text = context?.getString(StringIds.payu_view_all)
                viewAllText?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
     * starts with the latest held value once the view is started. Every handler is a companion
     * function that gets the fragment passed in, and reads and writes its fields only through that
     * reference.
     */
    fun observeViewModel() {
        paymentViewModel?.run {
            quickOptionsLiveData.observe(viewLifecycleOwner, Observer { onQuickOptionsChanged(this@PaymentOptionFragment, it) })
            checkoutLoadTimeLiveData.observe(viewLifecycleOwner, Observer { updateCheckoutTime(this@PaymentOptionFragment, it) })
            otherOptionsModesLiveData.observe(viewLifecycleOwner, Observer { onOtherOptionsChanged(this@PaymentOptionFragment, it) })
            notifyOthersLiveData.observe(viewLifecycleOwner, Observer { notifyOtherOptionsChanged(this@PaymentOptionFragment, it) })
            siSummaryTitleLiveData.observe(viewLifecycleOwner, Observer { showSiSummaryTitle(this@PaymentOptionFragment, it) })
            savedCardOptionsLiveData.observe(viewLifecycleOwner, Observer { onSavedCardsChanged(this@PaymentOptionFragment, it) })
            updateOfferSummaryViewLiveData.observe(viewLifecycleOwner, Observer { updateOfferSummary(this@PaymentOptionFragment, it) })
            resetPaymentOptionSelectionLiveData.observe(viewLifecycleOwner, Observer { resetPaymentOptionSelection(this@PaymentOptionFragment, it) })
            showGlobalVaultResultLiveData.observe(viewLifecycleOwner, Observer { toggleGlobalVaultResult(this@PaymentOptionFragment, it) })
            updateGlobalVaultStateLiveData.observe(viewLifecycleOwner, Observer { onGlobalVaultStateChanged(this@PaymentOptionFragment, it) })
            logoutGlobalVaultLiveData.observe(viewLifecycleOwner, Observer { onGlobalVaultLogout(this@PaymentOptionFragment, it) })
            openManageCardsFragmentLiveData.observe(viewLifecycleOwner, Observer { openManageCards(this@PaymentOptionFragment, it) })
            recommendedOptionsLiveData.observe(viewLifecycleOwner, Observer { populateRecommendedOptions(this@PaymentOptionFragment, it) })
            hideOptionsGlobalVaultLiveData.observe(viewLifecycleOwner, Observer { hideQuickOptionsForGlobalVault(this@PaymentOptionFragment, it) })
            togglePhoneSettingLiveData.observe(viewLifecycleOwner, Observer { togglePhoneSettingLayout(this@PaymentOptionFragment, it) })
            loadAndPaySodexoLiveData.observe(viewLifecycleOwner, Observer { showLoadAndPaySheet(this@PaymentOptionFragment, it) })
            showChangeOfferViewLiveData.observe(viewLifecycleOwner, Observer { onShowOfferViewRequested(this@PaymentOptionFragment, it) })
            validateOfferResponseLiveData.observe(viewLifecycleOwner, Observer { onOfferValidated(this@PaymentOptionFragment, it) })
            showErrorSnackBarLiveData.observe(viewLifecycleOwner, Observer { showPaymentFailureSnackBar(this@PaymentOptionFragment, it) })
            showMessageSnackbarLiveData.observe(viewLifecycleOwner, Observer { showOfferNotApplicableSnackBar(this@PaymentOptionFragment, it) })
            refreshOfferSectionLiveData.observe(viewLifecycleOwner, Observer { refreshOfferValidity(this@PaymentOptionFragment, it) })
            showTpvSummaryLiveData.observe(viewLifecycleOwner, Observer { showTpvSummary(this@PaymentOptionFragment, it) })
            showRewardsConsentSheetLiveData.observe(viewLifecycleOwner, Observer { onRewardsRequested(this@PaymentOptionFragment, it) })
        }
    }

    /**
     * Shows the consent sheet only when offers are enabled, personalised offers are available, no
     * consent has been stored yet, and both parts of the stored global vault token are non-empty.
     * Otherwise it does nothing.
     */
    private fun showRewardsConsentSheet() {
        val viewModel = paymentViewModel ?: return
        val internalConfig = InternalConfig
        if (internalConfig.isOfferEnabled && internalConfig.isUserPersonalizedOffersAvailable && Utils.getUserConsent(viewModel.appContext)==null &&
            !Utils.getGlobalVaultStoredUserToken(viewModel.appContext).first.isNullOrEmpty() && !Utils.getGlobalVaultStoredUserToken(viewModel.appContext).second.isNullOrEmpty()) {
            // Declared before the builder so the close listener can capture it. It is assigned
            // only after build, so the close callback dismisses the sheet that was actually built.
            var rewardsBottomSheetDialog: ActionBottomSheet? = null
            val builder = ActionBottomSheet.Builder(childFragmentManager, fragmentTag)
                .setTitle(
                    getString(StringIds.payu_unlock_your_personalised_rewards))
            builder.showConfirmButton = true
            builder.confirmButtonText = getString(StringIds.payu_confirm)
            builder.skipButtonText = getString(StringIds.payu_skip)
            builder.showSkipButton = true
            val drawable = AppCompatResources.getDrawable(requireContext(), DrawableRes.payu_rewards)
            if (drawable != null) {
                builder.icon = drawable
            }
            // Skipping records a declined consent through declineUserConsent.
            builder.onSkipClickListener = View.OnClickListener { declineUserConsent(this, it) }
            // Closes the sheet once it has been built and shown
            builder.setOnCloseListener {
                rewardsBottomSheetDialog?.bottomSheet?.dismissAllowingStateLoss()
            }
            // The result is always stored. The view model is told only when the result is true,
            // and a null or non-Boolean result counts as not given.
            builder.onResult = { result: Any? ->
                val consentGiven = (result as? Boolean) ?: false
                Utils.storeUserConsent(requireContext(), result as Boolean?)
                if (consentGiven) {
                    paymentViewModel?.updateUserConsent(true)
                }
            }
            val dialog = builder.build(false)
            rewardsBottomSheetDialog = dialog
            dialog.show()
        }
    }

    companion object {
        /**
         * Only caches the value. onOtherOptionsChanged reads it when it logs the screen-loaded
         * event.
         */
        private fun updateCheckoutTime(fragment: PaymentOptionFragment, checkoutLoadTime: Long?) {
            fragment.checkoutLoadTime = checkoutLoadTime
        }

        /**
         * Shows both the summary container and its title. A null title clears the text but leaves
         * the views visible.
         */
        private fun showSiSummaryTitle(fragment: PaymentOptionFragment,title: String?) {
            fragment.siSummaryLayout?.visibility = View.VISIBLE
            fragment.siSummaryTitle?.visibility = View.VISIBLE
            fragment.siSummaryTitle?.text=title
        }

        /**
         * Runs only outside SI transactions, and only when there is no config or one of the
         * recommended, quick-pay or personalised-offer flags is set. The list starts with an
         * optional unlock tile and then adds the server list when enableREOptions is true. For
         * example, with quick pay on, no stored token and enableREOptions false, the result is a
         * single unlock tile and lastOptionIndex becomes 0.
         */
        private fun populateRecommendedOptions(fragment : PaymentOptionFragment,list: ArrayList<PaymentMode>?) {
            if (list==null) return
            val config = SdkUiInitializer.apiLayer?.config
            if (!Utils.isSiTxn() && (config == null || config.enableREOptions || InternalConfig.isQuickPayEnabled || InternalConfig.isUserPersonalizedOffersAvailable)) {
                val allREOptionList = ArrayList<PaymentMode>()
                // Picks the tile's title and subtitle from the flags. Quick pay with offers gives
                // the "saved options and more offers" title. Offers without quick pay gives "more
                // offers". Quick pay alone gives a title and a subtitle. Any other combination, or
                // a missing view model, gives null, and then no tile is added.
                val unlockOptionTexts = fragment.paymentViewModel?.let {
                    when {
                        InternalConfig.isQuickPayEnabled && InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable -> Pair(
                            it.appContext.getString(StringIds.payu_unlock_your_saved_options_and_more_offers),
                            null
                        )
                         !InternalConfig.isQuickPayEnabled && InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable -> Pair(
                             it.appContext.getString(StringIds.payu_unlock_more_offers_for_you),
                             null
                         )
                         InternalConfig.isQuickPayEnabled -> Pair(
                             it.appContext.getString(StringIds.payu_unlock_saved_options),
                             it.appContext.getString(StringIds.payu_view_your_saved)
                         )
                         else -> null
                    }
                }
                // The unlock tile is offered only while no global vault token is stored, which
                // means the user has not unlocked yet.
                if (Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty()) {
                    if ((InternalConfig.isQuickPayEnabled || InternalConfig.isUserPersonalizedOffersAvailable) && unlockOptionTexts != null) {
                        // The two flags mark this entry as the global vault unlock tile, not a
                        // real payment mode.
                        val paymentMode = PaymentMode().apply {
                            name = unlockOptionTexts.first
                            l1OptionSubText = unlockOptionTexts.second
                            optionDetail = arrayListOf(PaymentOption())
                            this.globalVaultPaymentMode = true
                            this.unlockOptionsTile = true
                        }
                        allREOptionList.add(paymentMode)
                    }
                }
                if (SdkUiInitializer.apiLayer?.config?.enableREOptions == true) {
                    allREOptionList.addAll(list)
                }
                // An empty list hides the section. lastOptionIndex is updated only for a non-empty
                // list, so an empty one keeps the earlier value.
                if(allREOptionList.isEmpty()){ fragment.recommendedOptionLayout?.visibility = View.GONE } else {
                    fragment.recommendedOptionLayout?.visibility = View.VISIBLE
                    fragment.lastOptionIndex = allREOptionList.size - 1
                }
                // Without a view model the RecyclerView's adapter is set to null, which clears any
                // earlier tiles.
                val adapter = if(fragment.paymentViewModel!=null) RecommendedOptionAdapter(allREOptionList)
                else null
                fragment.recommendedOptionsList?.adapter = adapter
                adapter?.setOnItemClickListener(RecommendedOptionClickListener(fragment))
            }
        }

        /**
         * The event is consumed, so the sheet opens at most once per emission. It opens only when
         * the card option has a balance and the payment amount parses as a number, so an amount
         * like "abc" shows nothing.
         */
        private fun showLoadAndPaySheet(fragment: PaymentOptionFragment,lnpSodexoData: Pair<Event<Boolean>, SodexoCardOption?>) {
            if (lnpSodexoData.first.contentIfNotHandled == true) {
                val sodexoCardOption = lnpSodexoData.second
                // Invoked from the sheet with the chosen amount. Repeated taps are filtered by
                // MultipleClickHandler, and the amount is written back as text, so 250.0 becomes
                // "250.0" before loadAndPay is called.
                val validateLnPSodexoListener: (Double) -> Unit = { loadAmount ->
                    if (MultipleClickHandler.isSafeOnClickListener()) {
                        sodexoCardOption?.let {
                            it.loadAmount = loadAmount.toString()
                            fragment.paymentViewModel?.loadAndPay(it)
                        }
                    }
                }
                sodexoCardOption?.balance?.let { balance ->
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.let { amount ->
                        val bottomSheetFragment = RoundedCornerBottomSheet.newInstance(
                            LayoutIds.load_and_pay_bottom_sheet,
                            ClwBottomSheetHandler(
                                fragment.context,
                                validateLnPSodexoListener,
                                sodexoCardOption.bankName,
                                balance,
                                amount.toString()
                            )
                        )
                        if (fragment.childFragmentManager != null && bottomSheetFragment != null) {
                            bottomSheetFragment.show(
                                fragment.childFragmentManager,
                                "bottomSheetFragment"
                            )
                        }
                    }
                }
            }
        }

        /**
         * Records a declined consent through Utils.storeUserConsent.
         */
        private fun declineUserConsent(fragment: PaymentOptionFragment, view: View?) {
            Utils.storeUserConsent(fragment.requireContext(),false)
        }

        /**
         * Only a true event that has not been handled yet notifies both stored listeners and shows
         * the offer dialog. False results are handled by showOfferNotApplicableSnackBar.
         */
        private fun onOfferValidated(fragment: PaymentOptionFragment,event: Event<Boolean>) {
            if (event.contentIfNotHandled == true) {
                fragment.validateOfferListener?.onValidateOfferResponse(true)
                fragment.bottomSheetValidateListener?.onValidateResultListener(true)
                OfferDialog(fragment.requireContext()).show()
            }
        }

        /**
         * Clears the global selected-option flag only when asked. A false value changes nothing.
         */
        private fun resetPaymentOptionSelection(fragment: PaymentOptionFragment,shouldReset: Boolean) {
            if (shouldReset) {
                InternalConfig.isPaymentOptionSelected = false
            }
        }

        /**
         * Rebuilds the quick-options block from each emission. The manage icon's visibility
         * depends on whether the list holds items other than the excluded card types.
         */
        private fun onQuickOptionsChanged(fragment: PaymentOptionFragment,quickOptions: ArrayList<PaymentMode>?) {
            fragment.quickOptions.clear()

            fragment.manageOptionIcon?.visibility =
                if (Utils.isListHasItemsWithoutSodexoAndClw(quickOptions)) View.VISIBLE else View.GONE

            // A non-empty list shows the block, keeps the current expanded state and logs two
            // analytics events. Both events use the counters held before this call updates them
            // further down.
            if (!quickOptions.isNullOrEmpty()) {
                fragment.quickOptionsLayout?.visibility = View.VISIBLE
                fragment.quickOptionsList?.visibility = View.VISIBLE
                fragment.quickOptions.addAll(quickOptions)
                fragment.globalVaultTitleLayout?.visibility = View.VISIBLE
                // Dropping the adapter while an offer is selected makes setupQuickOptions create a
                // new one instead of reusing the old instance.
                if (InternalConfig.userSelectedOfferInfo != null) {
                    fragment.quickOptionsAdapter = null
                }
                fragment.updateQuickOptionsVisibility(fragment.viewAllExpanded, quickOptions)
                AnalyticsUtils.logGvDataShown(
                    fragment.requireContext(),
                    "GV Data Shown",
                    fragment.lastOptionIndex,
                    fragment.globalVaultLinked,
                    fragment.globalVaultHidden,
                    fragment.globalVaultOptionCount
                )
                AnalyticsUtils.logGVDataForKibana(
                    fragment.requireContext(),
                    "GV Data Shown",
                    fragment.lastOptionIndex,
                    fragment.globalVaultOptionCount,
                    fragment.globalVaultHidden,
                    fragment.globalVaultLinked
                )
            } else {
                // An empty or null list hides the entire block, including the toggle and the
                // global vault title.
                fragment.quickOptionsLayout?.visibility = View.GONE
                fragment.quickOptionsList?.visibility = View.GONE
                fragment.viewAllText?.visibility = View.GONE
                fragment.globalVaultTitleLayout?.visibility = View.GONE
            }
            // When a token is stored, its second part is shown as the phone text and the user is
            // marked as linked. The count is updated only for a non-empty list.
            if (!Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty()) {
                fragment.globalVaultPhoneText?.text =
                    Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).second
                fragment.globalVaultLinked = true
                if (!quickOptions.isNullOrEmpty()) {
                    fragment.globalVaultOptionCount = quickOptions.size
                }
            }
        }

        /**
         * Consumes the event and shows the supplied message, or the generic "try another payment"
         * text when no message is given.
         */
        private fun showPaymentFailureSnackBar(fragment:PaymentOptionFragment,data: Pair<Event<Boolean>, String?>) {
            if (data.first.contentIfNotHandled == true) {
                ViewUtils.showSnackBar(
                    data.second
                        ?: fragment.requireContext().getString(StringIds.payu_please_try_another_payment),
                    DrawableRes.verification,
                    fragment.requireActivity(),
                    ColorIds.payu_color_FCE9E9
                )
            }
        }

        /**
         * Recomputes offerValid for each mode that has a type: it is true only when an offer is
         * selected and available for that type. Modes with a null type keep their old flag.
         * Nothing is redrawn here; the other-options adapter redraws only when
         * notifyOtherOptionsChanged runs.
         */
        private fun refreshOfferValidity(fragment:PaymentOptionFragment,event: Event<*>) {
            for (paymentMode in fragment.paymentModes) {
                paymentMode.type?.let {
                    paymentMode.offerValid =
                        ((InternalConfig.userSelectedOfferInfo != null) && Utils.isOfferAvailableInPaymentType(
                            it
                        ))
                }
            }
        }

        /**
         * Shows or hides the result text and its container together, leaving the text content
         * unchanged.
         */
        private fun toggleGlobalVaultResult(fragment: PaymentOptionFragment,unLockGlobalVaultResult: Boolean) {
            if (unLockGlobalVaultResult) {
                fragment.unlockResultText?.visibility = View.VISIBLE
                fragment.globalVaultResultLayout?.visibility = View.VISIBLE
            } else {
                fragment.unlockResultText?.visibility = View.GONE
                fragment.globalVaultResultLayout?.visibility = View.GONE
            }
        }
        /**
         * A null list hides the section. Any other list, even an empty one, is copied into
         * paymentModes, reveals the checkout layout hidden in onCreateView, and gets a brand-new
         * adapter with the fragment passed as every listener.
         */
        private fun onOtherOptionsChanged(fragment: PaymentOptionFragment, paymentOptions: ArrayList<PaymentMode>?) {
            if (paymentOptions == null) {
                fragment.otherOptionsLayout?.visibility = View.GONE
            } else {
                fragment.otherOptionsLayout?.visibility = View.VISIBLE
                fragment.paymentModes.clear()
                fragment.paymentModes.addAll(paymentOptions)
                fragment.checkoutOptionsLayout?.visibility = View.VISIBLE
                fragment.otherOptionsList?.adapter = OtherPaymentOptionsAdapter(
                    fragment,
                    fragment,
                    paymentOptions,
                    fragment.childFragmentManager,
                    fragment
                )
                // Logs the screen-loaded event on every non-null emission, using whatever
                // checkoutLoadTime holds at that moment, which may be null.
                fragment.context?.let {
                    AnalyticsUtils.logCheckoutScreenLoadedEvent(
                        it,
                        fragment.checkoutLoadTime
                    )
                }
            }
        }

        /**
         * Consumes the event and always reports false to the validate listener. The snackbar
         * appears only while a selected offer exists, showing its failure reason or a generic "not
         * applicable" text.
         */
        private fun showOfferNotApplicableSnackBar(fragment: PaymentOptionFragment,data: Pair<Event<Boolean>, String?>) {
            if (data.first.contentIfNotHandled == true) {
                fragment.validateOfferListener?.onValidateOfferResponse(false)
                if(InternalConfig.selectedOfferInfo!=null) {
                    ViewUtils.showSnackBar(
                        InternalConfig.selectedOfferInfo?.failureReason
                            ?: fragment.requireContext().getString(StringIds.payu_offer_not_applicable_on_this),
                        DrawableRes.verification,
                        fragment.requireActivity(),
                        ColorIds.payu_color_FCE9E9
                    )
                }
            }
        }

        /**
         * Consumes the event so the consent sheet is considered only once per emission.
         */
        private fun onRewardsRequested(fragment: PaymentOptionFragment,event: Event<Boolean>) {
            if(event.contentIfNotHandled==true) fragment.showRewardsConsentSheet()
        }

        /**
         * True shows the result panel with the "no saved options" text. False hides that panel and
         * brings the quick-options list back.
         */
        private fun onGlobalVaultStateChanged(fragment: PaymentOptionFragment, unLockGlobalVaultResult: Boolean) {
            if (unLockGlobalVaultResult) {
                fragment.unlockResultText?.visibility = View.VISIBLE
                fragment.unlockResultText?.text = fragment.context?.getString(StringIds.payu_no_saved_options)
                fragment.globalVaultResultLayout?.visibility = View.VISIBLE
            } else {
                fragment.globalVaultResultLayout?.visibility = View.GONE
                fragment.quickOptionsLayout?.visibility = View.VISIBLE
                fragment.quickOptionsList?.visibility = View.VISIBLE
                fragment.unlockResultText?.visibility = View.GONE
            }
        }

        /**
         * Stores the reference as given, including null. updateOfferSummary reads it later.
         */
        private fun onSavedCardsChanged(fragment: PaymentOptionFragment, savedCards: ArrayList<PaymentMode>?) {
            fragment.savedCards = savedCards
        }

        /**
         * Asks the view model to log out, hides the result panel and the info icon, and logs an
         * event with an empty property map.
         */
        private fun onGlobalVaultLogout(fragment: PaymentOptionFragment, l: Boolean?) {
            fragment.paymentViewModel?.logoutGlobalVault()
            fragment.globalVaultResultLayout?.visibility = View.GONE
            fragment.unlockResultText?.visibility = View.GONE
            fragment.unlockInfoIcon?.visibility = View.GONE
            val logoutEvent = HashMap<String, Any>()
            AnalyticsUtils.logData(fragment.requireContext(), "GV Logout Clicked", logoutEvent)
        }

        /**
         * Runs only for true, and only while the activity exists and is neither destroyed nor
         * finishing. The current quick-option list, which may be null, is passed together with a
         * flag that hides adding a card and the "view all" text as the origin.
         */
        private fun openManageCards(fragment: PaymentOptionFragment,l: Boolean) {
            if (l && fragment.activity != null && !fragment.requireActivity().isDestroyed
                && !fragment.requireActivity().isFinishing) {
                val cardList = fragment.paymentViewModel?.quickOptionsLiveData?.value
                val initiateFrom = fragment.context?.getString(StringIds.payu_view_all)
                val persistentOldCardsFragment = ManageCardsFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("PayUSavedCards", cardList)
                bundle.putBoolean("should_hide_add_card", true)
                bundle.putString("initiated_from", initiateFrom)
                persistentOldCardsFragment.arguments = bundle
                fragment.paymentViewModel?.openFragment(persistentOldCardsFragment, null, null)
                AnalyticsUtils.logCheckoutL1CTAClickEvent(
                    fragment.requireActivity().applicationContext,
                    "Manage Cards",
                    "Quick Options"
                )
            }
        }

        /**
         * Only true is acted on. It hides the global vault title and result views and records the
         * hidden state for analytics.
         */
        private fun hideQuickOptionsForGlobalVault(fragment:PaymentOptionFragment,l: Boolean) {
            if (l) {
                fragment.globalVaultTitleLayout?.visibility = View.GONE
                fragment.globalVaultResultLayout?.visibility = View.GONE
                fragment.globalVaultHidden = true
            }
        }

        /**
         * Shows or hides the phone settings block according to the value.
         */
        private fun togglePhoneSettingLayout(fragment:PaymentOptionFragment,show: Boolean) {
            if (show)
                fragment.phoneSettingLayout?.visibility = View.VISIBLE
            else
                fragment.phoneSettingLayout?.visibility = View.GONE
        }

        /**
         * Reuses the recommended RecyclerView, replacing any recommended adapter with horizontal
         * tiles from getTpvOptions, or an empty list without a view model. False does nothing, so
         * the views stay as they were.
         */
        private fun showTpvSummary(fragment:PaymentOptionFragment,show: Boolean) {
            if (show) {
                fragment.recommendedOptionLayout?.visibility = View.VISIBLE
                fragment.tpvSummaryLayout?.visibility = View.VISIBLE
                fragment.tpvInfoText?.text = fragment.requireContext().getString(StringIds.payu_tpv_info_summary)
                val allOption = fragment.paymentViewModel?.getTpvOptions() ?: ArrayList()
                val adapter = HorizontalTilesAdapter(allOption)
                fragment.recommendedOptionsList?.adapter = adapter
            }
        }

        /**
         * Redraws the other-options list, for example after refreshOfferValidity has changed
         * offerValid on the shared objects.
         */
        private fun notifyOtherOptionsChanged(fragment: PaymentOptionFragment, l: Boolean?) {
            fragment.otherOptionsList?.adapter?.notifyDataSetChanged()
        }

        /**
         * Opens the saved-options screen through the view model, passing the current quick-option
         * list, which may be null.
         */
        private fun openSavedCardsFragment(fragment:PaymentOptionFragment, view: View) {
            val cardList=fragment.paymentViewModel?.quickOptionsLiveData?.value
            val persistentOldCardsFragment = SavedOptionsFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("PayUSavedCards", cardList)
            persistentOldCardsFragment.arguments = bundle
            fragment.paymentViewModel?.openFragment(persistentOldCardsFragment, null, null)
        }

        /**
         * contentIfNotHandled yields null once the event has been consumed, so a repeated delivery
         * does nothing.
         */
        private fun onShowOfferViewRequested(fragment:PaymentOptionFragment, event: Event<*>) {
            val showOffer =  event.contentIfNotHandled as Boolean?
            if (showOffer != null) {
                fragment.paymentViewModel?.showChangeOfferView(showOffer)
            }
        }

        /**
         * Without a removeFilter request and without a valid selected offer, the offer view is
         * reset and hidden, and the full saved cards go back to the view model unless this is a
         * retry transaction. Otherwise the saved cards are filtered against the user-selected
         * offer and the summary banner is shown.
         */
        private fun updateOfferSummary(fragment:PaymentOptionFragment, removeFilter:Boolean) {
            if (!removeFilter && (InternalConfig.selectedOfferInfo==null || InternalConfig.selectedOfferInfo?.isValid != true)) {
                fragment.paymentViewModel?.resetOfferView()
                fragment.changeOfferLayout?.visibility = View.GONE
                if (!InternalConfig.isRetryTxn) {
                    fragment.paymentViewModel?.updateOtherPaymentModes(fragment.savedCards)
                }
                return
            }
            // A non-empty filtered list replaces the other payment modes. An empty one turns the
            // offer filter state off.
            InternalConfig.userSelectedOfferInfo?.let {
                val invalidSavedCardList =
                    OfferFilterManager.filterPaymentMode(it, fragment.savedCards)
                if (invalidSavedCardList.isNotEmpty())
                    fragment.paymentViewModel?.updateOtherPaymentModes(invalidSavedCardList)
                else fragment.paymentViewModel?.updateOfferFilterState(false)
            }
            fragment.changeOfferLayout?.visibility = View.VISIBLE
            // Counts distinct non-null offer keys across the map's values. For example, entries
            // with keys K1, K1 and K2 count as 2, and a missing map counts as 0.
            val appliedOfferCount = InternalConfig.selectedOfferInfo?.offerMap
                ?.values
                ?.mapNotNull { it.offerKey }
                ?.toSet()
                ?.size ?: 0
            when {
                // With several offers, the title shows the count and the single-offer discount
                // line is hidden.
                appliedOfferCount > 1 -> {
                    fragment.offerTitle?.text =
                        fragment.requireContext()
                            .getString(StringIds.payu_offer_applied_text, appliedOfferCount.toString())
                    fragment.offerDiscount?.visibility = View.GONE
                }
                // With exactly one distinct key, the title and description come from the entry
                // under the map's first key.
                appliedOfferCount == 1 -> {
                    val key = InternalConfig.selectedOfferInfo
                        ?.offerMap
                        ?.keys
                        ?.firstOrNull()

                    fragment.offerTitle?.text = InternalConfig
                        .selectedOfferInfo
                        ?.offerMap
                        ?.get(key)
                        ?.title

                    fragment.offerDiscount?.visibility = View.VISIBLE
                    fragment.offerDiscount?.text = InternalConfig
                        .selectedOfferInfo
                        ?.offerMap
                        ?.get(key)
                        ?.description
                }
                else -> {
                    // No countable offer leaves nothing to summarise, so the banner shown above is
                    // hidden again.
                    fragment.changeOfferLayout?.visibility = View.GONE
                }
            }
            // The details link is shown only for SKU offers.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true)
                fragment.offerDetails?.visibility = View.VISIBLE
            else fragment.offerDetails?.visibility = View.GONE
        }
    }

    /**
     * Handles clicks on the fragment's views
     */
    override fun onClick(view: View?) {
        // Each handled branch returns right away. Ids without a branch fall through to else and do
        // nothing.
        when (view?.id) {
            IdRes.tvViewAll -> {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    // The label tells which way to toggle. If it reads "view all" the list is
                    // collapsed and becomes expanded (true); if it reads "view less" it collapses
                    // (false).
                    viewAllExpanded = viewAllText?.text.toString() == context?.getString(StringIds.payu_view_all)
                    paymentViewModel?.quickOptionsLiveData?.value?.let { quickOptions ->
                        updateQuickOptionsVisibility(
                            viewAllExpanded,
                            quickOptions
                        )
                    }
                    AnalyticsUtils.logCheckoutL1CTAClickEvent(
                        requireActivity().applicationContext,
                        "View All",
                        "Quick Options"
                    )
                }
                // Runs even when the activity is gone, so the change-offer view is always hidden
                // on this click.
                paymentViewModel?.showChangeOfferView(false)
                return
            }

            IdRes.tvRemoveOfferButton -> {
                // The user-selected offer is cleared before the view model is told, so anything
                // the removal triggers already sees no offer.
                InternalConfig.userSelectedOfferInfo = null
                paymentViewModel?.showChangeOfferView(false)
                paymentViewModel?.onOfferRemoved()
                return
            }

            IdRes.tvGvUnlockSavedOptionsResultInfo -> {
                // Posts a request to the view model to open the global vault info sheet.
                paymentViewModel?.openBottomSheetLiveData?.value =
                    Pair(LayoutIds.global_vault_info_bottomsheet, null)
                return
            }

            // The phone number text and the settings icon both lead to the logout sheet. The sheet
            // state is updated before the open request is posted.
            IdRes.tvGlobalVaultPhoneNumber, IdRes.ivGvSettings -> {
                paymentViewModel?.let { viewModel ->
                    viewModel.updateGlobalVaultBottomSheetState(showGlobalBottomSheet = true)
                    viewModel.openBottomSheetLiveData.value = Pair(LayoutIds.global_vault_logout_bottomsheet, null)
                }
                return
            }

            IdRes.tvOfferDetails -> {
                // Does nothing when the view model has not been obtained.
                paymentViewModel ?: return
                paymentViewModel?.showOfferDetails(true)
                return
            }

            else -> return
        }
    }

    /**
     * Method implemented to create the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every view field is bound here, so all handlers depend on this method having run first.
        val view: View = inflater.inflate(LayoutIds.checkout_payment_options, container, false)
        view.findViewById<ScrollView>(IdRes.svCheckoutOptions)
        view.findViewById<ConstraintLayout>(IdRes.ll_quick_options)
        quickOptionsLayout = view.findViewById(IdRes.rlQuickOptionLayout)
        globalVaultResultLayout = view.findViewById(IdRes.llSavedOptionsGlobalVaultResult)
        otherOptionsLayout = view.findViewById(IdRes.ll_other_options)
        unlockSavedOptionsLayout = view.findViewById(IdRes.clUnlockSavedOptions)
        quickOptionsList = view.findViewById(IdRes.rv_quick_options)
        // Starts horizontal. setupQuickOptions switches it to vertical once quick options arrive.
        quickOptionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        otherOptionsList = view.findViewById(IdRes.rv_other_options)
        otherOptionsList?.layoutManager = LinearLayoutManager(context)
        unlockInfoIcon = view.findViewById(IdRes.tvGvUnlockSavedOptionsResultInfo)
        unlockInfoIcon?.setOnClickListener(this)
        gvSettingsIcon = view.findViewById(IdRes.ivGvSettings)
        gvSettingsIcon?.setOnClickListener(this)
        globalVaultTitleLayout = view.findViewById(IdRes.rlGlobalVaultTitle)
        unlockResultText = view.findViewById(IdRes.tvUnlockSavedOptionsResult)
        checkoutOptionsLayout = view.findViewById(IdRes.rlCheckoutOptions)
        viewAllText = view.findViewById(IdRes.tvViewAll)
        viewAllText?.setOnClickListener(this)
        // Stays hidden until onOtherOptionsChanged receives a non-null list.
        checkoutOptionsLayout?.visibility = View.GONE
        siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
        offerTitle=view.findViewById(IdRes.tvOfferTitle)
        offerDetails=view.findViewById(IdRes.tvOfferDetails)
        offerDiscount= view.findViewById(IdRes.tvOfferDisc)
        removeOfferButton=view.findViewById(IdRes.tvRemoveOfferButton)
        changeOfferLayout=view.findViewById(IdRes.changeOfferOption)
        removeOfferButton?.setOnClickListener (this)
        recommendedOptionsList = view.findViewById(IdRes.rvrecommendedoptions)
        globalVaultPhoneText= view.findViewById(IdRes.tvGlobalVaultPhoneNumber)
        globalVaultPhoneText?.setOnClickListener(this)
        recommendedOptionLayout= view.findViewById(IdRes.inrecommendedoption)
        recommendedOptionLayout?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)
        recommendedOptionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        phoneSettingLayout = view.findViewById(IdRes.phonesettinglayout)
        this.manageOptionIcon = view.findViewById(IdRes.ivManageOption)
        this.tpvInfoText = view.findViewById(IdRes.tvTpvInfo)
        this.tpvSummaryLayout = view.findViewById(IdRes.tpv_summary_layout)
        this.siSummaryLayout = view.findViewById(IdRes.siSummary)
        this.manageOptionIcon?.setOnClickListener {
            openSavedCardsFragment(this, it)
        }

        // Scoped to the host activity, so it is the same instance the activity and its other
        // fragments get. Without an attached activity this throws instead of continuing.
        val viewModel: PaymentFlowViewModel =
            activity?.let {
                ViewModelProvider(
                    it
                ).get(
                    PaymentFlowViewModel::class.java
                )
            } ?: throw Exception("Invalid Activity")
        paymentViewModel = viewModel
        viewModel.setCurrentScreen("L1 Checkout Screen")
        // Subscribes last, after paymentViewModel and every view are set, because each handler
        // reads both.
        observeViewModel()
        return view
    }

    /**
     * Forwards a tapped quick option to the view model.
     */
    override fun onItemClick(paymentMode: PaymentMode) {
        paymentViewModel?.onQuickOptionClicked(paymentMode)
    }

    /**
     * Forwards an option chosen in the other-options list.
     */
    override fun otherOptionSelected(paymentMode: PaymentMode) {
        paymentViewModel?.onOtherOptionSelected(paymentMode)
    }

    /**
     * Emits Event(!isAutoApply), which onShowOfferViewRequested turns into showChangeOfferView. An
     * auto-applied offer therefore gives false.
     */
    override fun removeOffer(isAutoApply: Boolean) {
        paymentViewModel?.showChangeOfferViewLiveData?.value = Event(!isAutoApply)
    }

    /**
     * Records the chosen mode on the view model.
     */
    override fun setSelectedPaymentMode(paymentMode: PaymentMode) {
        paymentViewModel?.selectedPaymentMode = paymentMode
    }

    /**
     * Only with a selected offer: posts a false validation, which onOfferValidated ignores; then a
     * message event, which shows the snackbar and reports false to the listener; then hides the
     * change-offer view.
     */
    override fun showOfferNotAvailableSnackBar() {
        paymentViewModel ?: return
        if(InternalConfig.selectedOfferInfo != null) {
            paymentViewModel?.validateOfferResponseLiveData?.value = Event(false)
            paymentViewModel?.showMessageSnackbarLiveData?.value = Pair(Event(true), null)
            paymentViewModel?.showChangeOfferViewLiveData?.value = Event(false)
        }
    }

    /**
     * Passes the requested visibility of the change-offer view to the view model.
     */
    override fun showOfferView(showOffer: Boolean) {
        paymentViewModel?.showChangeOfferView(showOffer)
    }

    /**
     * A null option resets the header amount. Otherwise its additional charge and GST percentage
     * are applied.
     */
    override fun updateHeaderAmount(paymentOption: PaymentOption?) {
        if (paymentOption != null) {
            paymentViewModel?.updateAmountDetails(
                additionalCharge = paymentOption.additionalCharge,
                gstPercentageValue = paymentOption.gstPercentageValue
            )
        } else paymentViewModel?.resetAmountDetails()
    }

    /**
     * resetAmount takes priority. The option's charges are applied only when it is false.
     */
    override fun updateHeaderAmount(paymentOption: PaymentOption, resetAmount: Boolean) {
        if (resetAmount) {
            paymentViewModel?.resetAmountDetails()
        } else {
            paymentViewModel?.updateAmountDetails(
                additionalCharge = paymentOption.additionalCharge,
                gstPercentageValue = paymentOption.gstPercentageValue
            )
        }
    }

    /**
     * Keeps the LiveData and the plain field in step, so observers and direct readers see the same
     * option.
     */
    override fun updateSelectedPaymentOption(paymentOption: PaymentOption?) {
        paymentViewModel?.let {
            it.selectedPaymentOptionLiveData.value = paymentOption
            it.selectedPaymentOption = paymentOption
        }
    }

    /**
     * Skipped when no view model has been obtained.
     */
    override fun validateOffer() {
        paymentViewModel ?: return
        paymentViewModel?.validateSelectedOffer()
    }

    /**
     * The listener is stored before any early return. The "pg" and "bankCode" values come from
     * otherParams and are null when missing. The result arrives later through
     * validateOfferResponseLiveData and onOfferValidated.
     */
    override fun validate(
        paymentOption: PaymentOption,
        onValidateOfferResultListener: ValidateOfferResultListener?
    ) {
        this.validateOfferListener = onValidateOfferResultListener
        val paymentCategory = Utils.getValueFromPaymentOption("pg", paymentOption.otherParams as? HashMap<String, Any?>) as String?
        val bankCode = Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams as? HashMap<String, Any?>) as String?
        val offerCategory = Utils.getCategoryForOffer(paymentCategory)
        paymentViewModel ?: return
        paymentViewModel?.validateOffer(offerCategory, bankCode)
    }

    override fun validate(
        paymentOption: PaymentOption?,
        bsResultListener: BottomSheetValidateResultListener?
    ) {
        // Stored even when paymentOption is null, in which case no validation is requested.
        // Missing params yield null values.
        this.bottomSheetValidateListener = bsResultListener
        paymentOption?.let {
            val paymentCategory =
                Utils.getValueFromPaymentOption("pg", it.otherParams as? HashMap<String, Any?>) as String?
            var bankCode =
                Utils.getValueFromPaymentOption("bankCode", it.otherParams as? HashMap<String, Any?>) as String?
            val upiOption = it as? UPIOption
            // UPI intent payments are validated against the app name instead of the bank code
            if (upiOption?.category.equals("INTENT")) {
                bankCode = upiOption?.appName
            }
            // The offer category still comes from the "pg" value, even when the bank code was
            // replaced by the app name.
            val offerCategory = Utils.getCategoryForOffer(paymentCategory)
            paymentViewModel?.validateOffer(offerCategory, bankCode)
        }
    }
}
