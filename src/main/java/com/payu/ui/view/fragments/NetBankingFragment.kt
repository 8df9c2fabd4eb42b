/*
 * Shows a selectable list of banks or apps for net banking, UPI and EMI payments and keeps it in
 * sync with offers, the currency and the login state. onCreate reads the launch arguments.
 * onViewCreated then creates a single NetBankingAdapter, gets the activity-scoped
 * PaymentFlowViewModel and builds a fragment-scoped BankListViewModel from a factory map. Many
 * LiveData observers then reshape the adapter, adding or replacing sections that are mirrored in
 * adapterSections. The adapter calls back through the listener interfaces this class implements,
 * and those callbacks pass selections, offer checks and navigation to the flow view model. Offer
 * decisions also read and write the shared state in InternalConfig, such as the selected and
 * user-selected offers and whether a payment option is selected.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.ColorIds
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.NetBankingAdapter
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferDialog
import com.payu.ui.viewmodel.BankListViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentFlowViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.ArrayList
import java.util.HashMap

class NetBankingFragment :
    Fragment(),
    OnBankAdapterListener,
    OnOfferDetailsListener,
    OfferApplyListener, OnNetBankingAdapterListener {

    /**
     * Assigned in onViewCreated before observeViewModels runs, so every handler and callback that
     * touches it relies on that order.
     */
    private lateinit var netBankingAdapter: NetBankingAdapter
    private var bankRecyclerView: RecyclerView? = null
    private var paymentFlowViewModel: PaymentFlowViewModel? = null
    private var bankListViewModel: BankListViewModel? = null
    /**
     * Full payment option list from the arguments; addNewCard reuses it to find the UPI collect
     * option and to check which UPI flows are offered.
     */
    private var allBanksList: ArrayList<Parcelable>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    /**
     * When non-empty, the view model is built from offers only (see onViewCreated), and
     * handleOfferSection never adds an Offer section.
     */
    private var offersList: ArrayList<Parcelable>? = null
    /**
     * Added to the order amount when the currency-choice section shows the equivalent total.
     */
    private var additionalCharge: Double = 0.0
    private var isSkuOffer: Boolean = false
    /**
     * Mirrors the sections added to the adapter, so a handler can find the current section of one
     * kind, remove it from both places and add a replacement without leaving duplicates.
     */
    private val adapterSections = arrayListOf<AdapterViewSections>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default: nulls, 0.0 and false.
        val bundle = arguments ?: return

        bundle.getParcelableArrayList<Parcelable>("savedBanksList")
        allBanksList = bundle.getParcelableArrayList("allBanksList")
        offersList = bundle.getParcelableArrayList("offersList")
        // The safe casts give null when a key is missing or holds another type, instead of
        // throwing.
        paymentType = bundle["paymentType"] as? PaymentType
        paymentState = bundle["paymentState"] as? PaymentState
        // getDouble returns 0.0 when the key is absent, so no extra charge is assumed.
        additionalCharge = bundle.getDouble("additionalCharge")
        isSkuOffer = bundle.getBoolean("isSkuOffer")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(LayoutIds.fragment_net_banking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bankRecyclerView = view.findViewById(IdRes.nbRecyclerView)
        bankRecyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        // The fragment is passed three times because it serves as each of the adapter's listener
        // types: bank, offer and net banking callbacks.
        netBankingAdapter = NetBankingAdapter(paymentState, this, this, this)
        bankRecyclerView?.adapter = netBankingAdapter
        // Scoped to the activity, so the same instance is shared with the other payment fragments
        // of that activity.
        paymentFlowViewModel = requireActivity().let {
            ViewModelProvider(it).get(PaymentFlowViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        // The map decides where the bank list comes from: a non-empty offer list is passed with
        // isSkuOffer and nothing else; otherwise only the non-null values of payment state,
        // payment type and bank list are passed.
        val map = HashMap<String, Any?>()
        if (offersList.isNullOrEmpty().not()) {
            offersList?.let {
                map["offersList"] = it
                map["isSkuOffer"] = isSkuOffer
            }
        } else {
            paymentState?.let { state ->
                map["paymentState"] = state
            }
            paymentType?.let { type ->
                map["paymentType"] = type
            }
            allBanksList?.let {
                map["allBanksList"] = it
            }
        }
        // Scoped to this fragment; the factory and its map are only used when no BankListViewModel
        // exists yet for this owner.
        bankListViewModel =
            ViewModelProvider(
                this,
                ViewModelFactory(requireActivity().application, map)
            ).get(BankListViewModel::class.java)
        // The analytics label is "L3 " or "L2 " followed by the payment type name, for example "L2
        // NB" for a net banking list on the second level.
        if (bankListViewModel?.isL3Screen == true) {
            paymentFlowViewModel?.sendPayUBizSDKL2BankEvent("L3 " + paymentType?.name)
        } else {
            paymentFlowViewModel?.sendPayUBizSDKL2BankEvent("L2 " + paymentType?.name)
        }
        // Needs both view models and the adapter to exist, because the handlers use all three.
        observeViewModels()
    }

    private fun observeViewModels() {
        // Every observer is tied to viewLifecycleOwner, so it stops with the view and is
        // registered again on the next onViewCreated.
        bankListViewModel?.reSetSelection?.observe(viewLifecycleOwner) { handleResetBank(it) }
        bankListViewModel?.allBanksText?.observe(viewLifecycleOwner) { handleAllBanksText(it) }
        bankListViewModel?.upiSection?.observe(viewLifecycleOwner) { handleUpiSection(it) }
        bankListViewModel?.tezOmni?.observe(viewLifecycleOwner) { handleTezOmni(it) }
        bankListViewModel?.upiCollect?.observe(viewLifecycleOwner) { handleUpiCollect(it) }
        bankListViewModel?.isCurrencyChanged?.observe(viewLifecycleOwner) { handleCurrencyChange(it) }
        bankListViewModel?.bankList?.observe(viewLifecycleOwner) { handleBankList(it) }
        bankListViewModel?.offerList?.observe(viewLifecycleOwner) { handleOfferList(it) }
        bankListViewModel?.skuOfferList?.observe(viewLifecycleOwner) { handleSkuOfferList(it) }
        bankListViewModel?.hideSearchView?.observe(viewLifecycleOwner) { handleHideSearch(it) }
        bankListViewModel?.showSearch?.observe(viewLifecycleOwner) { handleSearchSection(it) }
        bankListViewModel?.summary?.observe(viewLifecycleOwner) { handleSummary(it) }
        paymentFlowViewModel?.isShowOffer?.observe(viewLifecycleOwner) { handleOfferSection(it) }
        paymentFlowViewModel?.isOfferUpdated?.observe(viewLifecycleOwner) { handleOfferUpdated(it) }
        bankListViewModel?.displayTopBanks?.observe(viewLifecycleOwner) { handleDisplayTopBanks(it) }
        bankListViewModel?.changeOffer?.observe(viewLifecycleOwner) { handleChangeOffer(it) }
        bankListViewModel?.validateOfferEvent?.observe(viewLifecycleOwner) { handleValidateOffer(it) }
        bankListViewModel?.removeOffers?.observe(viewLifecycleOwner) { handleRemoveOffers(it) }
        bankListViewModel?.offerStatus?.observe(viewLifecycleOwner) { handleOfferStatus(it) }
        bankListViewModel?.showProgressDialog?.observe(viewLifecycleOwner) { handleProgressDialog(it) }
        bankListViewModel?.showProgress?.observe(viewLifecycleOwner) { handleProgress(it) }
        paymentFlowViewModel?.updateEMI?.observe(viewLifecycleOwner) { handleEmiUpdate(it) }
        paymentFlowViewModel?.broadcastTpvAccountInfo?.observe(viewLifecycleOwner) { handleTpvAccountInfo(it) }
    }

    override fun itemSelected(
        paymentOption: PaymentOption,
        isOfferValid: Boolean,
        isTopItem: Boolean
    ) {
        // Two flags record whether the current selection came from the top banks row or from the
        // other banks list; itemUnSelected clears the matching flag.
        if (isTopItem) {
            bankListViewModel?.isSelectionTopBank = true
        } else {
            bankListViewModel?.isSelectionOtherBank = true
        }
        paymentFlowViewModel?.let { viewModel ->
            // Payable amount after the instant discount of the selected offer
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.let {
                // For example, an amount of "1000" with a totalInstantDiscount of 100.0 gives
                // 900.0. With no selected offer the discount counts as 0.0, and a missing amount
                // leaves the result null.
                it.toDouble() - (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
            }
            // The option's additional charge and GST percentage each default to 0.0 when absent;
            // the eNACH flag is derived from the option's payment type.
            viewModel.updateAmountSummary(
                amount,
                paymentOption.additionalCharge ?: 0.0,
                gstPercentage = paymentOption.gstPercentageValue ?: 0.0,
                isEnachPayment = Utils.isEnachPayment(paymentOption.paymentType),
                isBankSelected = true
            )
        }
        // The bank code is read from the option's otherParams map and compared as text.
        val bankCode =
            Utils.getValueFromPaymentOption(
                "bankCode",
                paymentOption.otherParams as? HashMap<String, Any?>
            )
                .toString()
        // Only these two bank codes open the SKU bottom sheet, which receives whether the offer
        // was valid.
        if (bankCode == "TWID" ||
            bankCode == "OLAM"
        ) {
            paymentFlowViewModel?.showSkuBottomSheet(isOfferValid)
        }
    }

    override fun itemUnSelected(isTopItem: Boolean) {
        if (isTopItem) {
            bankListViewModel?.isSelectionTopBank = false
        } else {
            bankListViewModel?.isSelectionOtherBank = false
        }
        // The selection counts as cleared only when neither flag is still set. The chosen EMI
        // option and the bank-specific SI are then reset, and quick pay is re-evaluated for eNACH
        // and for whether an instant discount exists.
        if (bankListViewModel?.isSelectionTopBank == false &&
            bankListViewModel?.isSelectionOtherBank == false
        ) {
            bankListViewModel?.selectedEMIPaymentOption = null
            paymentFlowViewModel?.setBankSpecificSi(null)
            paymentFlowViewModel?.setQuickPay(
                Utils.isEnachPayment(paymentType),
                isOfferSelected = ((InternalConfig.selectedOfferInfo?.totalInstantDiscount != null).and(true))
            )
        }
    }

    /**
     * Opens UPI collect in a WalletFragment. This needs a UPIOption from allBanksList; without
     * one, a snackbar asks the user to try another payment method.
     */
    override fun addNewCard() {
        val upiCollectOption = Utils.getUpiCollectPaymentOption(allBanksList)
        if (upiCollectOption != null && upiCollectOption is UPIOption) {
            val paymentFlowState = PaymentFlowState()
            // If allBanksList is null, no navigation happens, but the analytics click below is
            // still logged.
            allBanksList?.let { allBankList ->
                val isVpaOptionAvailable = Utils.isPaymentOptionAvailable(
                    allBankList,
                    "UPI"
                )
                val isMobileOptionAvailable = Utils.isPaymentOptionAvailable(
                    allBankList,
                    "TEZOMNI"
                )
                // Both "UPI" and "TEZOMNI" present gives VpaAndMobileEligibility, only "UPI" gives
                // VPAEligibility, and any other case falls to MobileEligibility. For example, a
                // list with "UPI" but not "TEZOMNI" yields VPAEligibility.
                paymentFlowState.setPaymentState(
                    if (isVpaOptionAvailable && isMobileOptionAvailable) PaymentState.VpaAndMobileEligibility
                    else if (isVpaOptionAvailable) PaymentState.VPAEligibility
                    else PaymentState.MobileEligibility
                )
                val paymentModel = Utils.getPaymentModel(
                    upiCollectOption,
                    paymentFlowState
                )
                val walletFragment = WalletFragment()
                walletFragment.arguments = Bundle().apply {
                    putParcelable("paymentModel", paymentModel)
                }
                // The flow view model performs the navigation; this fragment only builds the
                // target and its arguments.
                paymentFlowViewModel?.callForAction(
                    walletFragment,
                    "WalletFragment",
                    PaymentType.UPI
                )
            }
            AnalyticsUtils.logL2ClickEvents(
                requireContext(),
                PaymentType.UPI,
                "Other"
            )
        } else {
            ViewUtils.showSnackBar(
                message = context?.getString(StringIds.payu_please_try_another_payment),
                icon = DrawableRes.payu_upi,
                activity = requireActivity()
            )
        }
    }

    override fun openNetBankingDetails(paymentModel: PaymentModel) {
        // Pushes a details screen for the chosen net banking option through the flow view model,
        // tagged for net banking.
        val detailsFragment = NetBankingDetailsFragment()
        detailsFragment.arguments = Bundle().apply { putParcelable("paymentModel", paymentModel) }
        paymentFlowViewModel?.callForAction(detailsFragment, "NetBankingDetailsFragment", PaymentType.NB)
    }

    override fun hideBottomSheet() {
        // Setting the shared LiveData lets whoever observes the flow view model close the sheet.
        paymentFlowViewModel?.hideBottomSheet?.value = true
    }

    /**
     * Saved by the latest validateOffer call; handleValidateOffer notifies it with true when
     * validation succeeds while a payment option is selected.
     */
    private var validateOfferResultListener: ValidateOfferResultListener? = null

    override fun validateOffer(
        paymentOption: PaymentOption,
        validateOfferResultListener: ValidateOfferResultListener
    ) {
        // The option is stored in both view models, once as LiveData and once as a plain field on
        // the flow model, before validation starts. The result arrives later through
        // validateOfferEvent and offerStatus.
        this.validateOfferResultListener = validateOfferResultListener
        bankListViewModel?.selectedEMIPaymentOption = paymentOption
        paymentFlowViewModel?.let {
            it.selectedEmiPaymentOption.value = paymentOption
            it.selectedEMIPaymentOption = paymentOption
        }
        bankListViewModel?.validateOffer()
    }

    override fun updateSelectedOfferForUserSelected() {
        paymentFlowViewModel?.updateSelectedOfferForUserSelected()
    }

    override fun removeOffer(isAutoApply: Boolean) {
        bankListViewModel?.removeOffer(isAutoApply)
    }

    /**
     * Acts only for an auto-applied offer while no payment option is selected. If the user had
     * picked an offer, that offer is restored and the change-offer view is shown; otherwise the
     * view is hidden and the bank list reloads for the current payment type.
     */
    override fun removeOffer() {
        val selectedOfferInfo = InternalConfig.selectedOfferInfo
        if (selectedOfferInfo != null && selectedOfferInfo.isAutoApply && !InternalConfig.isPaymentOptionSelected) {
            if (InternalConfig.userSelectedOfferInfo != null) {
                paymentFlowViewModel?.updateSelectedOfferForUserSelected()
                paymentFlowViewModel?.showChangeOfferView(shouldShowChangeOffer = true)
            } else {
                paymentFlowViewModel?.showChangeOfferView(shouldShowChangeOffer = false)
                paymentType?.let {
                    bankListViewModel?.refreshBankList(it)
                }
            }
        }
    }

    override fun clearFocus(endAction: () -> Unit) {
        // Looks up the activity's search text field; endAction runs only when that field actually
        // had focus.
        val cross = requireActivity().findViewById<EditText>(IdRes.search_src_text)
        if (cross != null && cross.hasFocus()) {
            cross.clearFocus()
            endAction()
        }
    }

    override fun getCurrentFocus(): View? = requireActivity().currentFocus

    /**
     * True only while the host activity is neither finishing nor destroyed.
     */
    override fun isActivityAlive(): Boolean =
        !requireActivity().isFinishing && !requireActivity().isDestroyed

    override fun showSnackBar(message: String?, icon: Int?, bgColor: Int?) {
        // Shown with the message and icon against the host activity.
        ViewUtils.showSnackBar(
            message = message,
            icon = icon,
            activity = requireActivity()
        )
    }

    override fun showChangeOfferView(shouldShowChangeOffer: Boolean, isAutoApply: Boolean) {
        paymentFlowViewModel?.showChangeOfferView(
            shouldShowChangeOffer,
            isAutoApply
        )
    }

    override fun showSkuBottomSheet(show: Boolean) {
        paymentFlowViewModel?.showSkuBottomSheet(show)
    }

    override fun updateOffer() {
        paymentFlowViewModel?.updateOfferForUserSelected()
    }

    /**
     * Marks the adapter's offers as updated, clears the globally stored user-selected offer and
     * hides the change-offer view.
     */
    override fun removeOffers() {
        netBankingAdapter.isOfferUpdated = true
        InternalConfig.userSelectedOfferInfo = null
        paymentFlowViewModel?.showChangeOfferView(false, false)
    }

    override fun emiSelected(paymentOption: PaymentOption, isForcedPayment: Boolean) {
        // Handled only when the option has a sub-option list and is an EMIOption.
        paymentOption.optionList?.let {
            (paymentOption as? EMIOption)?.let { option ->
                if (option.isBankOption) {
                    val activity = requireActivity()
                    if (isForcedPayment) {
                        paymentFlowViewModel?.isEmiForceEvent?.value = true
                    }
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(
                            paymentOption,
                            PaymentFlowState().apply {
                                // The payment model uses the payment state this fragment was
                                // launched with.
                                setPaymentState(paymentState)
                            }
                        ),
                        ViewUtils.getToolbar(activity.applicationContext, paymentOption.additionalCharge)
                    )
                } else {
                    paymentFlowViewModel?.showPaymentOptions(paymentOption.optionList, PaymentType.EMI)
                }
            }
        }
    }

    companion object {
        /**
         * The handlers are private extension functions on the fragment, so they can read its
         * private fields while staying outside the class body.
         */
        @Suppress("CyclomaticComplexMethod")
        private fun NetBankingFragment.handleBankList(bankListInput: ArrayList<Any?>?) {
            // When there are both list items and saved user account info, the input goes to the
            // adapter unchanged, with no top banks or UPI reshaping.
            if (bankListInput.isNullOrEmpty().not() &&
                InternalConfig.userAccountInfoList.isNullOrEmpty().not()
            ) {
                netBankingAdapter.setBankListData(bankListInput)
                return
            }
            var bankList = bankListInput
            if (bankList.isNullOrEmpty().not()) {
                val topBanksList =
                    if (paymentType == PaymentType.NB) Utils.getTopBankList() else ArrayList()
                var topBanksSections: AdapterViewSections.TopBanks? = null
                // For net banking, the list becomes the other banks, and a TopBanks section is
                // built only when the top banks list is non-empty. For UPI, the list becomes the
                // UPI intent apps. Any other type keeps the input list.
                if (paymentType == PaymentType.NB) {
                    bankList = Utils.getOtherBanksList()
                    topBanksSections = paymentType?.let {
                        if (topBanksList.isNullOrEmpty().not()) AdapterViewSections.TopBanks(
                            paymentType = it,
                            topBankList = topBanksList,
                            paymentState = paymentState,
                            fragmentManager = childFragmentManager,
                            bankListFragment = this,
                            listener = this,
                        ) else null
                    }
                }
                if (paymentType == PaymentType.UPI) {
                    bankList = Utils.getUpiIntentList()
                }
                // Without UPI apps to list, go straight to UPI collect, in the bank list's place on
                // the back stack so that back returns to the payment options
                if (((bankListViewModel?.upiSection?.value == true) ||
                        (bankListViewModel?.tezOmni?.value == true)) && paymentType == PaymentType.UPI &&
                    bankList.isNullOrEmpty()
                ) {
                    // The return leaves the adapter untouched, since this fragment is being
                    // removed.
                    parentFragmentManager.popBackStack()
                    addNewCard()
                    return
                }
                // If nothing is left to show, the view model loads the EMI bank list and removes
                // the offer as auto-applied, just as when the input itself was empty.
                if (topBanksList.isNullOrEmpty() && bankList.isNullOrEmpty()) {
                    bankListViewModel?.getEmiBankList()
                    bankListViewModel?.removeOffer(true)
                } else {
                    netBankingAdapter.setBankListData(bankList)
                }
                // Added after the bank data and recorded in adapterSections along with the
                // adapter.
                topBanksSections?.let {
                    adapterSections.add(it)
                    netBankingAdapter.updateTopBanks(it)
                }
            } else {
                bankListViewModel?.getEmiBankList()
                bankListViewModel?.removeOffer(true)
            }
        }

        private fun NetBankingFragment.handleOfferStatus(
            event: Pair<Event<Boolean>, String?>
        ) {

            // Each event is shown once. If an offer is selected, its failureReason is shown, or a
            // generic not-applicable message when that reason is null. When no offer is selected,
            // the event's own message is used, if present.
            if (event.first.getContentIfNotHandled() == true) {
                InternalConfig.selectedOfferInfo?.let {
                    ViewUtils.showSnackBar(
                        message = InternalConfig.selectedOfferInfo?.failureReason
                            ?: requireContext().getString(StringIds.payu_offer_not_applicable_on_this),
                        icon = DrawableRes.verification,
                        activity = requireActivity(),
                        bgColor = ColorIds.payu_color_FCE9E9
                    )
                }
                    ?: kotlin.run {
                        event.second?.let {
                            ViewUtils.showSnackBar(
                                message = it,
                                icon = DrawableRes.verification,
                                activity = requireActivity(),
                                bgColor = ColorIds.payu_color_FCE9E9
                            )
                        }
                    }
            }
        }

        private fun NetBankingFragment.handleValidateOffer(event: Event<Boolean>) {
            // The event is consumed first, even when no payment option is selected; the listener
            // and OfferDialog are used only when both hold.
            if (event.getContentIfNotHandled() == true && InternalConfig.isPaymentOptionSelected) {
                validateOfferResultListener?.onValidateOfferResponse(true)
                OfferDialog(requireContext())
                    .show()
            }
        }

        private fun NetBankingFragment.handleCurrencyChange(booleanValue: Boolean) {
            if (booleanValue) {
                // For example, an amount of "500" with additionalCharge 10.0 gives 510.0, which is
                // formatted for the subtitle. A non-numeric or missing amount gives null.
                val totalAmount = (
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount
                        ?.toDoubleOrNull()
                ) ?.plus(additionalCharge)
                // Any AddNewCard section is removed first, which also replaces the UPI entry that
                // handleUpiSection adds under the same type. A true value adds the currency
                // chooser in its place.
                adapterSections.find { it is AdapterViewSections.AddNewCard }
                    ?.let {
                        adapterSections.remove(it)
                        netBankingAdapter.removeSections(it)
                    }
                AdapterViewSections.AddNewCard(
                    context?.getString(StringIds.payu_choose_currency_to_pay),
                    context?.getString(
                        StringIds.payu_equivalent_to_amount,
                        Utils.formatAmount(totalAmount?.toString())
                    ),
                    true,
                    false,
                    DrawableRes.payu_all_currencies,
                    true,
                    true,
                    false
                ).let {
                    adapterSections.add(it)
                    netBankingAdapter.addSection(it)
                }
            } else {
                adapterSections.find { it is AdapterViewSections.AddNewCard }
                    ?.let {
                        adapterSections.remove(it)
                        netBankingAdapter.removeSections(it)
                    }
            }
        }

        private fun NetBankingFragment.handleAllBanksText(allText: String?) {
            // A null text leaves the adapter's previous text as it is.
            allText ?: return
            netBankingAdapter.setAllBanksText(allText)
        }

        private fun NetBankingFragment.handleOfferList(offerList: ArrayList<Any?>?) {
            offerList?.let {
                netBankingAdapter.setOfferListData(it)
            }
        }

        private fun NetBankingFragment.handleProgress(event: Event<Boolean>) {
            // Only an unconsumed true shows the dialog; a false value or an already consumed event
            // hides it.
            if (event.getContentIfNotHandled() == true) {
                ViewUtils.showProgressDialog(context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        private fun NetBankingFragment.handleHideSearch(hide: Boolean?) {
            netBankingAdapter.setHideSearchView(hide)
        }

        private fun NetBankingFragment.handleSkuOfferList(skuOfferList: ArrayList<Any?>?) {
            skuOfferList?.let { netBankingAdapter.setSkuOfferListData(list = it) }
        }

        private fun NetBankingFragment.handleSearchSection(hide: Boolean) {
            // The old search section is always removed, then added back only when hide is false,
            // so repeated false values still leave exactly one.
            adapterSections.find { it is AdapterViewSections.SearchSection }
                ?.let {
                    adapterSections.remove(it)
                    netBankingAdapter.removeSections(it)
                }
            if (!hide) {
                AdapterViewSections.SearchSection().let {
                    adapterSections.add(it)
                    netBankingAdapter.addSection(it)
                }
            }
        }

        private fun NetBankingFragment.handleOfferSection(showOffer: Boolean?) {
            adapterSections.find { it is AdapterViewSections.Offer }
                ?.let {
                    adapterSections.remove(it)
                    netBankingAdapter.removeSections(it)
                }
            // Added only when requested and when the screen was not built from an offer list.
            if (showOffer == true && offersList.isNullOrEmpty()) {
                val offerSections = AdapterViewSections.Offer()
                adapterSections.add(offerSections)

                netBankingAdapter.addSection(offerSections)
            }
        }

        private fun NetBankingFragment.handleOfferUpdated(offerUpdated: Boolean) {
            // EMI always refreshes, whatever the flag says. Other types refresh only on true, and
            // first clear the adapter's bank selection when the selected offer is not
            // auto-applied. A null selected offer skips that clearing.
            if (paymentType == PaymentType.EMI) {
                paymentType?.let {
                    bankListViewModel?.refreshBankList(it)
                }
            } else if (offerUpdated) {
                paymentType?.let {
                    if (InternalConfig.selectedOfferInfo?.isAutoApply == false) {
                        netBankingAdapter.setClearBankAdapter()
                        netBankingAdapter.isOfferUpdated = true
                    }
                    bankListViewModel?.refreshBankList(it)
                }
            }
        }

        private fun NetBankingFragment.handleDisplayTopBanks(displayTopBanks: Boolean?) {
            netBankingAdapter.setDisplayTopBanks(displayTopBanks)
        }

        private fun NetBankingFragment.handleRemoveOffers(removeOffers: Boolean) {
            if (removeOffers) {
                removeOffers()
            }
        }

        private fun NetBankingFragment.handleProgressDialog(showProgressDialog: Boolean) {
            if (showProgressDialog) {
                ViewUtils.showProgressDialog(context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        private fun NetBankingFragment.handleEmiUpdate(update: Boolean) {
            val type = paymentType
            // Re-filters the current EMI options, updates the view model for EMI and then redraws
            // the whole adapter.
            if (update && type == PaymentType.EMI) {
                bankListViewModel?.let { viewModel ->
                    if (type == PaymentType.EMI) {
                        viewModel.emiOptionList?.let {
                            viewModel.emiOptionList = viewModel.filterEmiOptions(it)
                        }
                        viewModel.update(type)
                    }
                }
                netBankingAdapter.notifyDataSetChanged()
            }
        }

        private fun NetBankingFragment.handleTpvAccountInfo(isUserLogin: Boolean) {
            if (isUserLogin) {
                // An empty list is used when the flow view model returns none. UPI shows the
                // section without a divider and inside a card.
                val accountList = paymentFlowViewModel?.getTpvAccountInfo() ?: arrayListOf()
                netBankingAdapter.setTpvAccountInfoView(
                    tpvAccountView = AdapterViewSections.TpvAccountView(list = accountList),
                    removeDivider = paymentType == PaymentType.UPI,
                    isEnclosedInCard = paymentType == PaymentType.UPI
                )
            }
        }

        private fun NetBankingFragment.handleUpiSection(isSectionLoad: Boolean) {
            // Replaces any AddNewCard section, including the currency chooser, with the UPI ID or
            // phone entry; false leaves the sections as they are.
            if (isSectionLoad) {
                adapterSections.find { it is AdapterViewSections.AddNewCard }
                    ?.let {
                        adapterSections.remove(it)
                        netBankingAdapter.removeSections(it)
                    }
                AdapterViewSections.AddNewCard(
                    context?.getString(StringIds.payu_pay_by_upi_id),
                    context?.getString(StringIds.payu_or_phone_number),
                    true,
                    true,
                    null,
                    true,
                    false,
                    false
                ).let {
                    adapterSections.add(it)
                    netBankingAdapter.addSection(it)
                }
            }
        }

        private fun NetBankingFragment.handleTezOmni(showTezOmni: Boolean?) {
            netBankingAdapter.setShowTezOmniView(showTezOmni)
        }

        private fun NetBankingFragment.handleUpiCollect(showUpiCollect: Boolean?) {
            netBankingAdapter.setShowOfferViewInUPICollect(showUpiCollect)
        }

        private fun NetBankingFragment.handleChangeOffer(changeOffer: Event<Boolean>) {
            // Null means the event was already consumed and is ignored. False with a user-selected
            // offer restores that offer and still shows the change-offer view; otherwise the view
            // follows the value.
            val offer = changeOffer.getContentIfNotHandled()
            if (offer != null) {
                if (!offer && InternalConfig.userSelectedOfferInfo != null) {
                    paymentFlowViewModel?.updateSelectedOfferForUserSelected()
                    paymentFlowViewModel?.showChangeOfferView(
                        shouldShowChangeOffer = true
                    )
                } else {
                    paymentFlowViewModel?.showChangeOfferView(
                        shouldShowChangeOffer = offer
                    )
                }
            }
        }

        private fun NetBankingFragment.handleResetBank(resetBank: Boolean) {
            // Only true resets the adapter's bank selection; false does nothing.
            if (resetBank) {
                netBankingAdapter.setResetBankSelection()
            }
        }

        private fun NetBankingFragment.handleSummary(summary: String?) {
            // A null or empty summary keeps the current summary section; any other text replaces
            // it.
            if (summary.isNullOrEmpty().not()) {
                adapterSections.find { it is AdapterViewSections.Summary }
                    ?.let {
                        adapterSections.remove(it)
                        netBankingAdapter.removeSections(it)
                    }
                AdapterViewSections.Summary(summary ?: "").let {
                    adapterSections.add(it)
                    netBankingAdapter.addSection(it)
                }
            }
        }
    }
}
