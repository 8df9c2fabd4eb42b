/*
 * Owns the checkout's lists, selections and header amount, and turns user actions into LiveData
 * signals for the screens and the host. startCheckout loads the options; the vault methods reread
 * the stored token and republish the quick options. The offer methods read and replace the offer
 * in force in InternalConfig, which BankListViewModel also changes, then recompute the header
 * through updateAmountDetails or updateAmountSummary. Navigation goes out as Event or
 * OneShotLiveData values, so a re-created observer does not replay it. Work that needs the API
 * layer does nothing when it is absent.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.commonui.model.widgets.BottomSheetFragment
import com.payu.ui.LayoutIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.NetBankingFragment

/**
 * The checkout's state, shared by its screens through their activity. The screens observe the
 * LiveData; the host observes openFragmentLiveData, openBottomSheetLiveData, hideBottomSheet,
 * headerAmountLiveData and showOfferDetailsLiveData. Values are set on the main thread.
 */
class PaymentFlowViewModel(application: Application) : AndroidViewModel(application) {

    val appContext: Context get() = getApplication()

    /**
     * Holds a filtered copy for display; the full fetched list stays in quickOptions.
     */
    val quickOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>>()
    val otherOptionsModesLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    /** The other modes as fetched, to restore when an offer's filter goes. */
    val savedCardOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val recommendedOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val notifyOthersLiveData = MutableLiveData<Boolean?>()
    val checkoutLoadTimeLiveData = MutableLiveData<Long?>()
    val siSummaryTitleLiveData = MutableLiveData<String?>()
    val showTpvSummaryLiveData = MutableLiveData<Boolean>()
    val resetPaymentOptionSelectionLiveData = MutableLiveData<Boolean>()

    /**
     * Only a successful unlock sets it, always to true.
     */
    val showGlobalVaultResultLiveData = MutableLiveData<Boolean>()
    /** True: the vault is linked but holds no saved options. */
    val updateGlobalVaultStateLiveData = MutableLiveData<Boolean>()
    /** Any value logs out of the vault, once. */
    val logoutGlobalVaultLiveData = OneShotLiveData<Boolean?>()
    val openManageCardsFragmentLiveData = MutableLiveData<Boolean>()
    val hideOptionsGlobalVaultLiveData = MutableLiveData<Boolean>()
    /**
     * Mirrors whether a vault token is stored, each time the quick options are republished.
     */
    val togglePhoneSettingLiveData = MutableLiveData<Boolean>()

    /** False: the offer summary follows the offer in force. */
    val updateOfferSummaryViewLiveData = MutableLiveData<Boolean>()
    val showChangeOfferViewLiveData = MutableLiveData<Event<Boolean>>()
    val validateOfferResponseLiveData = MutableLiveData<Event<Boolean>>()
    val showMessageSnackbarLiveData = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val refreshOfferSectionLiveData = MutableLiveData<Event<Boolean>>()
    val showRewardsConsentSheetLiveData = MutableLiveData<Event<Boolean>>()
    val showOfferDetailsLiveData = MutableLiveData<Event<Boolean>>()

    val loadAndPaySodexoLiveData = MutableLiveData<Pair<Event<Boolean>, SodexoCardOption?>>()
    val showErrorSnackBarLiveData = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val selectedPaymentOptionLiveData = MutableLiveData<PaymentOption?>()
    /** The amount the header shows: the payment amount with the selected option's fee and its GST. */
    val headerAmountLiveData = MutableLiveData<Double?>()

    /**
     * Wrapped in Event, so the host opens each fragment once even when it starts observing again.
     */
    val openFragmentLiveData = MutableLiveData<Event<Triple<Fragment, String?, PayuToolbar?>>>()
    /** A layout for the host's bottom sheet, with the sheet's listener (null: the host); opened once. */
    val openBottomSheetLiveData = OneShotLiveData<Pair<Int, BottomSheetFragment.BottomSheetListener?>>()
    val hideBottomSheet = MutableLiveData<Boolean>()

    /** The net-banking details screen's offer summary: shown while an offer's amount is paid. */
    val offerSummaryVisible = MutableLiveData<Boolean?>()
    /** The net-banking details screen's TPV section: the TPV summary's flag and options. */
    val tpvOptionsVisible: LiveData<Boolean> get() = showTpvSummaryLiveData
    /**
     * Recomputed on every read from the saved options, so it always follows
     * savedCardOptionsLiveData.
     */
    val tpvRecommendedOptionsList: ArrayList<PaymentMode> get() = getTpvOptions()

    var selectedPaymentMode: PaymentMode? = null
    var selectedPaymentOption: PaymentOption? = null
    /**
     * callForAction sets it to "L2 " plus the type name, e.g. "L2 NB".
     */
    var currentScreen: String? = null
        private set
    /** Whether the other options are narrowed to the user-selected offer's. */
    var isOfferFilterApplied = false
        private set
    /** Whether the view to change the offer (pick another) is to be shown. */
    var isChangeOfferViewShown = false
        private set
    var isGlobalVaultBottomSheetShown = false
        private set
    var isUserConsentGiven = false
        private set

    /**
     * The full fetched list; showQuickOptions publishes a filtered copy, so vault modes can
     * reappear after an unlock without a new fetch.
     */
    private var quickOptions = ArrayList<PaymentMode>()

    /** The bank list screen: its offer section, offer changes, EMI refresh and TPV accounts. */
    val isShowOffer = MutableLiveData<Boolean>()
    val isOfferUpdated = MutableLiveData<Boolean>()
    val updateEMI = MutableLiveData<Boolean>()
    val isEmiForceEvent = MutableLiveData<Boolean>()
    val broadcastTpvAccountInfo = MutableLiveData<Boolean>()
    val selectedEmiPaymentOption = MutableLiveData<PaymentOption?>()
    var selectedEMIPaymentOption: PaymentOption? = null
    /** The bank chosen for a bank-specific standing instruction. */
    var bankSpecificSiOption: PaymentOption? = null
        private set

    /**
     * Starts the checkout: the header shows the amount, and the API layer's payment options fill
     * the screens, with the SI and TPV summaries when the payment is one, and the rewards sheet
     * offered.
     */
    fun startCheckout() {
        // Measured with elapsedRealtime, so the reported load time is not affected by wall-clock
        // changes.
        val startTime = SystemClock.elapsedRealtime()
        // The header shows the plain amount while the options load, even if the API layer is
        // absent.
        resetAmountDetails()
        val apiLayer = SdkUiInitializer.apiLayer ?: return
        apiLayer.fetchPaymentOptions { quick, other, recommended ->
            checkoutLoadTimeLiveData.value = SystemClock.elapsedRealtime() - startTime
            // Stored before showQuickOptions, which reads it.
            quickOptions = quick
            showQuickOptions()
            // A separate copy, so a list later published to otherOptionsModesLiveData leaves the
            // fetched set intact for getTpvOptions and for restoring after an offer filter.
            savedCardOptionsLiveData.value = ArrayList(other)
            otherOptionsModesLiveData.value = other
            recommendedOptionsLiveData.value = recommended
            // Only ever set to true here, never cleared.
            if (CheckoutProState.isHidden) hideOptionsGlobalVaultLiveData.value = true
            Utils.getSiSummaryTitle(appContext)?.let { siSummaryTitleLiveData.value = it }
            // E.g. a non-empty beneficiaryAccountNumber in additionalParams marks a TPV payment
            // and shows its summary; an empty or missing one does not.
            if (!apiLayer.payUPaymentParams?.additionalParams?.get(TPV_ACCOUNT)?.toString().isNullOrEmpty()) {
                showTpvSummaryLiveData.value = true
            }
            // The rewards sheet is offered after every completed load.
            showRewardsConsentSheetLiveData.value = Event(true)
        }
    }

    /** The vault's options show only while a vault token is stored; Sodexo and wallet modes always. */
    private fun showQuickOptions() {
        // The first item of the stored pair is the token; a null or empty token counts as not
        // linked.
        val linked = !Utils.getGlobalVaultStoredUserToken(appContext).first.isNullOrEmpty()
        // E.g. quick options [vault card, wallet] show both when linked and only the wallet when
        // not; the unlinked list is a new filtered copy.
        quickOptionsLiveData.value = if (linked) quickOptions else ArrayList(quickOptions.filter { !it.globalVaultPaymentMode })
        togglePhoneSettingLiveData.value = linked
        // Not updated while unlinked, so its last value stays.
        if (linked) updateGlobalVaultStateLiveData.value = quickOptions.none { it.globalVaultPaymentMode }
    }

    /**
     * Unlocks the saved-options vault through the API layer. Unlocked, its token and phone number
     * are stored, the quick options show the vault's ones, the result shows and the rewards sheet
     * is offered as at start; refused, the vault's info sheet opens.
     */
    fun unlockGlobalVault() {
        SdkUiInitializer.apiLayer?.unlockGlobalVault { userToken, phoneNumber ->
            if (userToken == null) {
                openBottomSheetLiveData.value = Pair(LayoutIds.global_vault_info_bottomsheet, null)
                return@unlockGlobalVault
            }
            Utils.storeGlobalVaultUserToken(appContext, userToken, phoneNumber)
            showQuickOptions()
            // Assigning the same list again makes LiveData notify its observers, so the
            // recommended list redraws for the new vault state.
            recommendedOptionsLiveData.value = recommendedOptionsLiveData.value
            showGlobalVaultResultLiveData.value = true
            showRewardsConsentSheetLiveData.value = Event(true)
        }
    }

    /** Logs out of the saved-options vault: the stored token goes, and with it the vault's options. */
    fun logoutGlobalVault() {
        Utils.clearGlobalVaultStoredUserToken(appContext)
        // Republishing after the token is cleared drops the vault modes from the list.
        showQuickOptions()
        // The same reassignment as after an unlock: the recommended list redraws for the unlinked
        // state.
        recommendedOptionsLiveData.value = recommendedOptionsLiveData.value
    }

    fun openManageCards() {
        openManageCardsFragmentLiveData.value = true
        // Back to false at once, so that the screen's view, made again later, does not reopen it.
        openManageCardsFragmentLiveData.value = false
    }

    fun updateGlobalVaultBottomSheetState(showGlobalBottomSheet: Boolean) {
        isGlobalVaultBottomSheetShown = showGlobalBottomSheet
    }

    /** A Sodexo card or closed-loop wallet opens load and pay; another option is paid with at once. */
    fun onQuickOptionClicked(paymentMode: PaymentMode) {
        selectedPaymentMode = paymentMode
        // A mode with no options is recorded as selected, but nothing else happens.
        val option = paymentMode.optionDetail?.firstOrNull() ?: return
        // Only the mode's first option decides; the host observes the pair and calls loadAndPay.
        if (option is SodexoCardOption) loadAndPaySodexoLiveData.value = Pair(Event(true), option)
        else pay(option)
    }

    /** Records the chosen mode; net banking, UPI and EMI open the bank list screen on its options. */
    fun onOtherOptionSelected(paymentMode: PaymentMode) {
        selectedPaymentMode = paymentMode
        // Other types are only recorded as selected.
        paymentMode.type?.takeIf { it == PaymentType.NB || it == PaymentType.UPI || it == PaymentType.EMI }
            ?.let { showPaymentOptions(paymentMode.optionDetail, it) }
    }

    /** Pays with the card after loading it with its loadAmount. */
    fun loadAndPay(sodexoCardOption: SodexoCardOption) = pay(sodexoCardOption)

    /** A payment the API layer refuses shows its reason. */
    internal fun pay(paymentOption: PaymentOption) {
        // A fresh PaymentModel in the Default state carries just this option, and no toolbar is
        // passed.
        SdkUiInitializer.apiLayer?.updatePaymentState(PaymentModel().apply {
            this.paymentOption = paymentOption
            paymentFlowState = PaymentFlowState().apply { setPaymentState(PaymentState.Default) }
        }, null) { showErrorSnackBarLiveData.value = Pair(Event(true), it) }
    }

    /**
     * The amount, less the instant discount of a valid offer in force, with the option's fee and
     * its GST. E.g. an amount of 1000 with a fee of 20 at 18% GST gives 1023.6.
     */
    fun updateAmountDetails(additionalCharge: Double?, gstPercentageValue: Double?) {
        // An invalid offer, or no offer, gives no discount.
        val discount = InternalConfig.selectedOfferInfo?.takeIf { it.isValid }?.totalInstantDiscount ?: 0.0
        // E.g. an amount of 1000 with a valid discount of 100, a fee of 20 and 18% GST gives 900 +
        // 20 + 3.6 = 923.6; a missing amount shows null.
        headerAmountLiveData.value = withFee(paymentAmount()?.minus(discount), additionalCharge ?: 0.0, gstPercentageValue ?: 0.0)
    }

    fun resetAmountDetails() {
        // The amount with no fee or discount; null when the amount is missing or is not a number.
        headerAmountLiveData.value = paymentAmount()
    }

    /** The payment options show again: no option stays selected, and the header shows the amount. */
    fun resetPaymentOptionSelection() {
        // Sent before the header changes, so screens clear their selection first.
        resetPaymentOptionSelectionLiveData.value = true
        resetAmountDetails()
    }

    /**
     * The net-banking details screen's header, as updateAmountSummary: the offer's discounted
     * total (else the amount) with the option's fees. The offer summary shows while an offer's
     * total is paid.
     */
    fun updateAmounts(
        offerAmount: Double?,
        additionalCharge: Double?,
        convenienceFee: Double?,
        gstPercentageValue: Double?,
        isEnachPayment: Boolean
    ) {
        // The additional charge and the convenience fee are added together before GST: e.g. 500
        // with 10 and 5 at 18% gives 500 + 15 + 2.7 = 517.7, except for eNACH, which shows 500.
        updateAmountSummary(
            offerAmount ?: paymentAmount(), (additionalCharge ?: 0.0) + (convenienceFee ?: 0.0),
            gstPercentageValue ?: 0.0, isEnachPayment, isBankSelected = true
        )
        // A null offerAmount hides the summary while the header shows the plain amount.
        offerSummaryVisible.value = offerAmount != null
    }

    /**
     * A non-numeric amount string gives null, and that null carries through every header
     * computation.
     */
    private fun paymentAmount() = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

    /** The amount with the fee and the fee's GST. */
    private fun withFee(amount: Double?, additionalCharge: Double, gstPercentage: Double) =
        amount?.let { it + additionalCharge + additionalCharge * gstPercentage / 100 }

    /** Validates the offer for the selected option, by its "pg" and "bankCode" params. */
    fun validateSelectedOffer() {
        @Suppress("UNCHECKED_CAST")
        val otherParams = selectedPaymentOption?.otherParams as? HashMap<String, Any?> ?: return
        // "pg" is turned into the offer category by Utils.getCategoryForOffer, while "bankCode" is
        // passed on as it is.
        validateOffer(Utils.getCategoryForOffer(otherParams["pg"] as String?), otherParams["bankCode"] as String?)
    }

    /**
     * Asks the API layer whether the user-selected offer (else the one in force) holds for an
     * option of the category and bank code. Its answer becomes the offer in force, and the header
     * shows the selected option with it: valid, the summary follows it and the validated event
     * goes out; not valid, the failed event and the message snackbar event (the screen shows the
     * offer's failure reason).
     */
    fun validateOffer(offerCategory: String?, bankCode: String?) {
        // The user-selected offer takes precedence; with neither offer present, nothing is
        // validated.
        val offer = InternalConfig.userSelectedOfferInfo ?: InternalConfig.selectedOfferInfo ?: return
        SdkUiInitializer.apiLayer?.validateOfferDetails(offer, offerCategory, bankCode) { result ->
            InternalConfig.selectedOfferInfo = result
            // With no selected option, the header stays as it was.
            selectedPaymentOption?.let { updateAmountDetails(it.additionalCharge, it.gstPercentageValue) }
            if (result.isValid) {
                updateOfferSummaryViewLiveData.value = false
                validateOfferResponseLiveData.value = Event(true)
            } else {
                // Failure sends both events; the response carries false, so observers of that
                // LiveData can tell the outcomes apart.
                validateOfferResponseLiveData.value = Event(false)
                showMessageSnackbarLiveData.value = Pair(Event(true), result.failureReason)
            }
        }
    }

    /** With no user-selected offer left, no offer is in force and the summary goes. */
    fun onOfferRemoved() {
        // While a user-selected offer exists, the offer in force stays; only the summary is
        // refreshed.
        if (InternalConfig.userSelectedOfferInfo == null) InternalConfig.selectedOfferInfo = null
        updateOfferSummaryViewLiveData.value = false
    }

    /** The options' offer marks are worked out again and the list redrawn. */
    fun resetOfferView() {
        refreshOfferSectionLiveData.value = Event(true)
        // Always set to true, never reset here, so each call is a new redraw signal.
        notifyOthersLiveData.value = true
    }

    fun updateOtherPaymentModes(paymentModes: ArrayList<PaymentMode>?) {
        otherOptionsModesLiveData.value = paymentModes
    }

    fun updateOfferFilterState(isApplied: Boolean) {
        isOfferFilterApplied = isApplied
    }

    fun showChangeOfferView(shouldShowChangeOffer: Boolean) {
        isChangeOfferViewShown = shouldShowChangeOffer
        // Also drives offerSummaryVisible, so the net-banking screen's offer summary follows the
        // change-offer view.
        offerSummaryVisible.value = shouldShowChangeOffer
    }

    fun showOfferDetails(show: Boolean) {
        // Sent as an Event for both true and false, so the host acts on each request once.
        showOfferDetailsLiveData.value = Event(show)
    }

    fun updateUserConsent(consent: Boolean) {
        isUserConsentGiven = consent
    }

    fun setCurrentScreen(screenName: String) {
        currentScreen = screenName
    }

    /** The modes a TPV payment (from the registered account) can use: net banking and UPI. */
    fun getTpvOptions(): ArrayList<PaymentMode> =
        ArrayList(savedCardOptionsLiveData.value.orEmpty().filter { it.type == PaymentType.NB || it.type == PaymentType.UPI })

    /** Asks the host to show fragment, its back stack entry named tag. */
    fun openFragment(fragment: Fragment, tag: String?, toolbar: PayuToolbar?) {
        openFragmentLiveData.value = Event(Triple(fragment, tag, toolbar))
    }

    /**
     * Opens the bank list screen on the options of a payment type, with its offer section when
     * the user-selected offer holds for the type, and the TPV accounts for a logged-in (vault
     * linked) user of a TPV payment ("|" between the accounts).
     */
    fun showPaymentOptions(optionList: ArrayList<out PaymentOption>?, paymentType: PaymentType) {
        // Set before navigation, so the bank list screen finds the flag already in place.
        isShowOffer.value = Utils.isOfferAvailableInPaymentType(paymentType)
        val tpvAccounts = SdkUiInitializer.apiLayer?.payUPaymentParams?.additionalParams?.get(TPV_ACCOUNT)?.toString()
        val linked = !Utils.getGlobalVaultStoredUserToken(appContext).first.isNullOrEmpty()
        // E.g. "111|222" gives two accounts; an unlinked user or a missing TPV param clears the
        // list to null.
        InternalConfig.userAccountInfoList = if (linked && !tpvAccounts.isNullOrEmpty()) ArrayList(tpvAccounts.split("|")) else null
        // True only when accounts were stored just above.
        broadcastTpvAccountInfo.value = InternalConfig.userAccountInfoList != null
        val fragment = NetBankingFragment().apply {
            arguments = Bundle().apply {
                // Copied into an ArrayList for the bundle; a null list stays null.
                putParcelableArrayList("allBanksList", optionList?.let { ArrayList<PaymentOption>(it) })
                putSerializable("paymentType", paymentType)
                // Always Default on this path, so the bank list started here never gets the MCP
                // currency row.
                putSerializable("paymentState", PaymentState.Default)
            }
        }
        callForAction(fragment, "NetBankingFragment", paymentType)
    }

    fun callForAction(fragment: Fragment, tag: String, paymentType: PaymentType) {
        setCurrentScreen("L2 ${paymentType.name}")
        // Always opens without a toolbar.
        openFragment(fragment, tag, null)
    }

    fun sendPayUBizSDKL2BankEvent(eventName: String) {
        // Logged with an empty data map.
        AnalyticsUtils.logData(appContext, eventName, HashMap())
    }

    /**
     * The header shows amount with the option's fee and its GST (an eNACH mandate: the amount
     * alone); isBankSelected tells whether an option is now chosen.
     */
    fun updateAmountSummary(amount: Double?, additionalCharge: Double, gstPercentage: Double, isEnachPayment: Boolean, isBankSelected: Boolean) {
        // Stored globally before the header changes, for whatever reads whether an option is
        // selected.
        InternalConfig.isPaymentOptionSelected = isBankSelected
        // E.g. an eNACH payment of 1000 with a fee of 20 still shows 1000.
        headerAmountLiveData.value = if (isEnachPayment) amount else withFee(amount, additionalCharge, gstPercentage)
    }

    /** No option chosen any more: the header shows the amount, less the offer's instant discount when one is selected. */
    fun setQuickPay(isEnachPayment: Boolean, isOfferSelected: Boolean) {
        // Unlike updateAmountDetails, the offer's validity is not checked; the caller's flag alone
        // decides.
        val discount = if (isOfferSelected) InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0 else 0.0
        // No fee or GST: e.g. an amount of 1000 with a discount of 50 shows 950.
        updateAmountSummary(paymentAmount()?.let { it - discount }, 0.0, 0.0, isEnachPayment, isBankSelected = false)
    }

    fun setBankSpecificSi(paymentOption: PaymentOption?) {
        bankSpecificSiOption = paymentOption
    }

    /** The sheet of the SKU offers (of the points banks TWID and OLAM). */
    fun showSkuBottomSheet(show: Boolean) {
        // false does nothing; the sheet is not closed from here.
        if (show) openBottomSheetLiveData.value = Pair(LayoutIds.payu_sku_bottom_sheet, null)
    }

    /** The offer in force goes back to the one the user selected. */
    fun updateSelectedOfferForUserSelected() {
        // Sets null when the user has not selected an offer.
        InternalConfig.selectedOfferInfo = InternalConfig.userSelectedOfferInfo
    }

    /** The user selected another offer: it is in force, and the lists are worked out again. */
    fun updateOfferForUserSelected() {
        updateSelectedOfferForUserSelected()
        // The three flags after this ask the offer summary, the bank list's offers and the EMI
        // list to update for the new offer.
        updateOfferSummaryViewLiveData.value = false
        isOfferUpdated.value = true
        updateEMI.value = true
    }

    /** The bank list's offer section shows while the change-offer view does or an offer is auto-applied. */
    fun showChangeOfferView(shouldShowChangeOffer: Boolean, isAutoApply: Boolean) {
        showChangeOfferView(shouldShowChangeOffer)
        // E.g. with no change-offer view but an auto-applied offer, the offer section still shows.
        isShowOffer.value = shouldShowChangeOffer || isAutoApply
    }

    /** The accounts a TPV payment may come from, for a logged-in user. */
    fun getTpvAccountInfo(): ArrayList<String> = InternalConfig.userAccountInfoList ?: ArrayList()

    companion object {
        /** The additional param that makes a TPV payment: the account it must be paid from. */
        const val TPV_ACCOUNT = "beneficiaryAccountNumber"
    }
}
