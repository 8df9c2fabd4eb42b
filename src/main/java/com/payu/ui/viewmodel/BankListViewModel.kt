/*
 * Built from a map of arguments, the model sets its state once, in init. It either holds an offers
 * list for display with search hidden, or registers the bank list with Utils and publishes the
 * sections for the payment type. update pushes either the EMI options or the bank list into
 * bankList. Later calls refetch EMI options from the API layer and read or replace the offer in
 * force in InternalConfig. Each call answers through its own LiveData, and one-time signals are
 * wrapped in Event so an observer acts on them only once.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.Utils

/**
 * The bank list screen's state. From the arguments map (the bank list with its payment state and
 * type, or an offers list with isSkuOffer) it works out the list and the sections the screen
 * shows: net banking gets the top banks, the "all banks" title and the search; UPI the UPI id
 * row; EMI its options, a list of banks being the second level (L3); a multi-currency (MCP)
 * payment the currency row; an SI payment its summary. It also validates and removes offers.
 */
class BankListViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application) {

    /**
     * Only refreshBankList sets it, always to true, so every refresh is a fresh signal.
     */
    val reSetSelection = MutableLiveData<Boolean>()
    val allBanksText = MutableLiveData<String?>()
    /** The UPI id (collect) row, and whether it also takes a phone number (TEZOMNI). */
    val upiSection = MutableLiveData<Boolean>()
    val tezOmni = MutableLiveData<Boolean?>()
    /** The UPI id row shows that the user-selected offer holds for UPI. */
    val upiCollect = MutableLiveData<Boolean?>()
    val isCurrencyChanged = MutableLiveData<Boolean>()
    val bankList = MutableLiveData<ArrayList<Any?>?>()
    val offerList = MutableLiveData<ArrayList<Any?>?>()
    val skuOfferList = MutableLiveData<ArrayList<Any?>?>()
    val hideSearchView = MutableLiveData<Boolean?>()
    /** True hides the search section. */
    val showSearch = MutableLiveData<Boolean>()
    val summary = MutableLiveData<String?>()
    val displayTopBanks = MutableLiveData<Boolean?>()
    /** False: an auto-applied offer went. */
    val changeOffer = MutableLiveData<Event<Boolean>>()
    val validateOfferEvent = MutableLiveData<Event<Boolean>>()
    val removeOffers = MutableLiveData<Boolean>()
    /** A failed validation, with its reason. */
    val offerStatus = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val showProgressDialog = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Event<Boolean>>()

    /**
     * True only for an EMI list holding at least one EMIOption flagged as a bank option; it also
     * turns off the search section.
     */
    var isL3Screen = false
    var isSelectionTopBank = false
    var isSelectionOtherBank = false
    /**
     * Must be set before validateOffer, which returns at once while it is null.
     */
    var selectedEMIPaymentOption: PaymentOption? = null
    /** The EMI options on screen. */
    var emiOptionList: ArrayList<PaymentOption>? = null

    /**
     * A missing value, or one that is not a PaymentType, gives null, which matches no section and
     * shows the plain bank list.
     */
    private val paymentType = params["paymentType"] as? PaymentType
    /**
     * Items that are not PaymentOptions are dropped; a missing entry leaves null, which bankList
     * then carries.
     */
    private val allBanksList: ArrayList<PaymentOption>? =
        (params["allBanksList"] as? ArrayList<*>)?.filterIsInstance<PaymentOption>()?.let { ArrayList(it) }

    init {
        @Suppress("UNCHECKED_CAST")
        val offers = params["offersList"] as? ArrayList<Any?>
        // An offers list takes precedence: none of the bank-list sections are set up, and bankList
        // stays unset.
        if (offers != null) {
            hideSearchView.value = true
            // isSkuOffer must be exactly Boolean true; any other value, null included, routes the
            // list to offerList.
            if (params["isSkuOffer"] == true) skuOfferList.value = offers else offerList.value = offers
        } else {
            Utils.setBankList(application, allBanksList)
            if (paymentType == PaymentType.EMI) {
                // Both fields hold the same list object until getEmiBankList replaces
                // emiOptionList.
                emiOptionList = allBanksList
                // E.g. a card EMI option next to an EMIOption with isBankOption true makes this
                // the L3 screen; a list with no such option, or no list, does not.
                isL3Screen = allBanksList.orEmpty().any { (it as? EMIOption)?.isBankOption == true }
            }
            if (paymentType == PaymentType.NB) {
                allBanksText.value = application.getString(StringIds.payu_all_banks)
                displayTopBanks.value = true
            }
            if (paymentType == PaymentType.UPI) {
                upiSection.value = Utils.isPaymentOptionAvailable(allBanksList, "UPI")
                tezOmni.value = Utils.isPaymentOptionAvailable(allBanksList, "TEZOMNI")
                upiCollect.value = Utils.isOfferAvailableInPaymentType(PaymentType.UPI)
            }
            // Only an entry equal to PaymentState.MCP sets the flag, and nothing here ever sets it
            // back to false.
            if (params["paymentState"] == PaymentState.MCP) isCurrencyChanged.value = true
            // False for net banking and for an L3 EMI list, true otherwise; e.g. a UPI list gives
            // true.
            showSearch.value = !(paymentType == PaymentType.NB || isL3Screen)
            Utils.getSiSummaryTitle(application)?.let { summary.value = it }
            // Called with the constructor's type, so an EMI screen starts on emiOptionList, which
            // at this point is the same list as allBanksList.
            update(paymentType)
        }
    }

    /** Shows the list again: the EMI options for EMI, else the bank list. */
    fun update(paymentType: PaymentType?) {
        @Suppress("UNCHECKED_CAST")
        bankList.value = (if (paymentType == PaymentType.EMI) emiOptionList else allBanksList) as ArrayList<Any?>?
    }

    /** After an offer change: no bank stays selected, and the list is shown again. */
    fun refreshBankList(paymentType: PaymentType) {
        // Set before the list is republished, so observers clear the selection before the new list
        // arrives.
        reSetSelection.value = true
        update(paymentType)
    }

    /**
     * Asks the API layer for the EMI options (those of its EMI mode), when it has any. Only an EMI
     * screen shows them: another screen lists nothing.
     */
    fun getEmiBankList() {
        // Only the constructor's payment type counts here, not the type passed to update or
        // refreshBankList.
        if (paymentType != PaymentType.EMI) return
        val apiLayer = SdkUiInitializer.apiLayer ?: return
        showProgress.value = Event(true)
        // Only the second callback group, the other options, is read; the quick and recommended
        // groups are ignored.
        apiLayer.fetchPaymentOptions { _, otherOptions, _ ->
            showProgress.value = Event(false)
            val options = otherOptions.firstOrNull { it.type == PaymentType.EMI }?.optionDetail
            // A missing or empty EMI mode keeps the current list, so the screen stays as it was
            // instead of going blank.
            if (!options.isNullOrEmpty()) {
                emiOptionList = ArrayList(options)
                update(PaymentType.EMI)
            }
        }
    }

    /**
     * Removes the offer in force; with isAutoApply only an auto-applied one. An auto-applied offer
     * going is told through changeOffer, any other through removeOffers.
     */
    fun removeOffer(isAutoApply: Boolean) {
        // With no offer in force, nothing is removed and no event fires.
        val offer = InternalConfig.selectedOfferInfo ?: return
        // E.g. an offer the user picked survives removeOffer(true) but is removed by
        // removeOffer(false).
        if (isAutoApply && !offer.isAutoApply) return
        InternalConfig.selectedOfferInfo = null
        if (isAutoApply) changeOffer.value = Event(false) else removeOffers.value = true
    }

    /**
     * Validates the user-selected offer (else the one in force) for selectedEMIPaymentOption, by
     * its payment type's offer category and its offer bank code; the answer becomes the offer in
     * force.
     */
    fun validateOffer() {
        val option = selectedEMIPaymentOption ?: return
        // The user-selected offer takes precedence; with neither offer present, nothing is
        // validated and no progress dialog shows.
        val offer = InternalConfig.userSelectedOfferInfo ?: InternalConfig.selectedOfferInfo ?: return
        showProgressDialog.value = true
        SdkUiInitializer.apiLayer?.validateOfferDetails(offer, Utils.getOfferCategory(option.paymentType), Utils.getOfferBankCode(option)) { result ->
            showProgressDialog.value = false
            // The result replaces the offer in force even when it is invalid, so later reads of
            // selectedOfferInfo see the validated result.
            InternalConfig.selectedOfferInfo = result
            if (result.isValid) validateOfferEvent.value = Event(true)
            else offerStatus.value = Pair(Event(true), result.failureReason)
        }
    }

    /**
     * With a user-selected EMI offer limited to some banks, only the options of those banks (or
     * holding one of them).
     */
    fun filterEmiOptions(list: ArrayList<PaymentOption>): ArrayList<PaymentOption> {
        // No user-selected offer, no EMI entry in its map, or no bank codes: the same list object
        // comes back unfiltered.
        val bankCodes = InternalConfig.userSelectedOfferInfo?.offerMap?.get(PaymentType.EMI.name)?.bankCodes ?: return list
        return ArrayList(list.filter { option ->
            option.bankCode in bankCodes || option.optionList.orEmpty().any { it.bankCode in bankCodes }
        })
    }
}
