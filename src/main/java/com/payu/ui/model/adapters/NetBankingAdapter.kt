/*
 * Keeps its inputs (sections, banks, offers, title, flags, query, selections) in fields and
 * rebuilds one flat rows list from them in refresh. Every setter and every selection change calls
 * refresh, which ends in notifyDataSetChanged. There are three view types: a SearchView built in
 * code that feeds its query back into refresh, the top-banks layout bound by bindTopBanks, and a
 * shared bank-row layout that bindRow fills for every other row kind. Taps go through onBankClick,
 * which updates selected and selectedTopBank and reports to the listeners, and through pay, which
 * turns an option into a payment model.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.base.models.SelectedOfferInfo
import com.payu.ui.ColorIds
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * The bank list screen's rows: its sections (offer, summary, TPV accounts, the UPI id or currency
 * row, search, top banks) in that order, then the "all banks" title and the banks, UPI apps, EMI
 * options or offers. A tap on a bank selects it and shows its pay button, a second tap unselects
 * it; the top banks and the other banks each keep one selection, and selecting in one clears the
 * other. A tap on an EMI option goes to emiSelected.
 */
class NetBankingAdapter(
    private val paymentState: PaymentState?,
    private val bankListener: OnBankAdapterListener,
    private val offerListener: OnOfferDetailsListener,
    private val listener: OnNetBankingAdapterListener
) : RecyclerView.Adapter<NetBankingAdapter.ViewHolder>() {

    /**
     * Holds only the item view; every bind looks its child views up again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Set when the offer changed: the next bank list comes with no bank selected. */
    var isOfferUpdated = false
    /**
     * The header sections in the order they were added; refresh filters and sorts a copy of them.
     */
    private val sections = ArrayList<AdapterViewSections>()
    /**
     * The full bank list; refresh filters a copy by the query and leaves this list whole.
     */
    private var banks = ArrayList<Any?>()
    private var offers = ArrayList<Any?>()
    /**
     * While null, there is no title row; otherwise the title sits between the sections and the
     * offers.
     */
    private var allBanksText: String? = null
    private var hideSearchView = false
    private var displayTopBanks = true
    private var showTezOmni = false
    private var showUpiOffer = false
    private var removeTpvDivider = false
    private var tpvInCard = false
    /**
     * The live query of the search box. While it is non-empty, the top banks are hidden and the
     * banks are filtered by name.
     */
    private var searchText = ""
    /**
     * This and selectedTopBank are changed by onBankClick, which keeps at most one of the two set.
     */
    private var selected: PaymentOption? = null
    private var selectedTopBank: PaymentOption? = null
    /**
     * What the RecyclerView shows, rebuilt whole by refresh; positions index into it.
     */
    private var rows = listOf<Any?>()

    /**
     * A null list counts as empty. isOfferUpdated is consumed here: the first list after an offer
     * change drops both selections, and later lists keep them.
     */
    fun setBankListData(list: ArrayList<Any?>?) {
        banks = list ?: ArrayList()
        if (isOfferUpdated) {
            isOfferUpdated = false
            selected = null
            selectedTopBank = null
        }
        refresh()
    }

    /**
     * Replaces any earlier top-banks section rather than adding a second one.
     */
    fun updateTopBanks(topBanks: AdapterViewSections.TopBanks) {
        removeSections(topBanks)
        addSection(topBanks)
    }

    fun addSection(section: AdapterViewSections) {
        sections.add(section)
        refresh()
    }

    /** Removes the sections of the kind of section. */
    fun removeSections(section: AdapterViewSections) {
        // Matches on the concrete class only, so every section of that kind goes, whatever its
        // content.
        sections.removeAll { it.javaClass == section.javaClass }
        refresh()
    }

    fun setAllBanksText(text: String) {
        allBanksText = text
        refresh()
    }

    fun setOfferListData(list: ArrayList<Any?>) {
        offers = list
        refresh()
    }

    fun setSkuOfferListData(list: ArrayList<Any?>) = setOfferListData(list)

    fun setHideSearchView(hide: Boolean?) {
        // Null counts as false, so the search box shows unless hiding is asked for.
        hideSearchView = hide == true
        refresh()
    }

    fun setDisplayTopBanks(display: Boolean?) {
        // Null counts as true, so the top banks show unless they are turned off.
        displayTopBanks = display != false
        refresh()
    }

    fun setShowTezOmniView(show: Boolean?) {
        showTezOmni = show == true
        refresh()
    }

    fun setShowOfferViewInUPICollect(show: Boolean?) {
        showUpiOffer = show == true
        refresh()
    }

    /**
     * bindRow reads these flags on the TPV row, so they are set before addSection refreshes.
     */
    fun setTpvAccountInfoView(tpvAccountView: AdapterViewSections.TpvAccountView, removeDivider: Boolean, isEnclosedInCard: Boolean) {
        removeSections(tpvAccountView)
        removeTpvDivider = removeDivider
        tpvInCard = isEnclosedInCard
        addSection(tpvAccountView)
    }

    fun setResetBankSelection() {
        selected = null
        selectedTopBank = null
        refresh()
    }

    fun setClearBankAdapter() {
        banks = ArrayList()
        setResetBankSelection()
    }

    /**
     * Rebuilds and rebinds the whole list, so any change can shift item positions.
     */
    private fun refresh() {
        // After filtering, a section class missing from SECTION_ORDER gets index -1 and sorts
        // first. Sections of one class keep the order they were added in, because the sort is
        // stable.
        val shownSections = sections.filter {
            when (it) {
                is AdapterViewSections.SearchSection -> !hideSearchView
                is AdapterViewSections.TopBanks -> displayTopBanks && searchText.isEmpty()
                else -> true
            }
        }.sortedBy { SECTION_ORDER.indexOf(it::class.java) }
        // A PaymentOption with a name is kept when the name contains the query, ignoring case. Any
        // other item, or an option without a name, is kept only while the query is empty. Example:
        // the query tes keeps Test Bank but drops a String or SKU row.
        val shownBanks = banks.filter { (it as? PaymentOption)?.bankName?.contains(searchText, true) ?: searchText.isEmpty() }
        // Offers are not filtered by the query; they follow the title and come before the banks.
        rows = shownSections + listOfNotNull(allBanksText) + offers + shownBanks
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Everything but the search box and the top banks shares TYPE_ROW. A recycled row view can
     * therefore move from a bank to an offer or a title, which is why bindRow resets it.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is AdapterViewSections.SearchSection -> TYPE_SEARCH
        is AdapterViewSections.TopBanks -> TYPE_TOP_BANKS
        else -> TYPE_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        when (viewType) {
            // Built in code rather than inflated; onBindViewHolder does nothing to it.
            TYPE_SEARCH -> SearchView(parent.context).apply {
                queryHint = parent.context.getString(StringIds.payu_search_bank)
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(text: String?): Boolean {
                        // Submitting only hides the keyboard, since filtering already runs on each
                        // change; returning true marks the submit as handled.
                        listener.getCurrentFocus()?.let { ViewUtils.hideSoftKeyboard(it) }
                        return true
                    }

                    override fun onQueryTextChange(text: String?): Boolean {
                        // Each keystroke filters again, and a non-empty query also hides the top
                        // banks.
                        searchText = text.orEmpty()
                        refresh()
                        return true
                    }
                })
            }
            TYPE_TOP_BANKS -> LayoutInflater.from(parent.context).inflate(LayoutIds.payu_top_banks_item, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(LayoutIds.payu_bank_item, parent, false)
        }
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        when (val row = rows[position]) {
            is AdapterViewSections.SearchSection -> Unit
            is AdapterViewSections.TopBanks -> bindTopBanks(view, row)
            else -> bindRow(view, row)
        }
    }

    private fun bindTopBanks(view: View, section: AdapterViewSections.TopBanks) {
        val tiles = ViewCompat.requireViewById<LinearLayout>(view, IdRes.llTopBanks)
        // Cleared first because the holder may still hold tiles from an earlier bind.
        tiles.removeAllViews()
        section.topBankList.orEmpty().forEach { bank ->
            tiles.addView(TextView(view.context).apply {
                text = bank.bankName
                setPadding(24, 24, 24, 24)
                // Bold marks the selected top bank; equality decides, not identity.
                setTypeface(null, if (bank == selectedTopBank) Typeface.BOLD else Typeface.NORMAL)
                // Taps on top banks report to the section's own listener, not to the adapter's
                // bankListener.
                setOnClickListener { onBankClick(bank, true, it, section.listener) }
            })
        }
        val payButton = ViewCompat.requireViewById<Button>(view, IdRes.btnTopBankPay)
        // Follows selectedTopBank, so a tap in the full list, which clears it, hides this button
        // on the next refresh.
        payButton.visibility = if (selectedTopBank != null) View.VISIBLE else View.GONE
        payButton.setOnClickListener { selectedTopBank?.let { pay(it, view.context) } }
    }

    private fun bindRow(view: View, row: Any?) {
        val context = view.context
        val title = ViewCompat.requireViewById<TextView>(view, IdRes.tvBankName)
        val subTitle = ViewCompat.requireViewById<TextView>(view, IdRes.tvBankSubText)
        val offerTag = ViewCompat.requireViewById<TextView>(view, IdRes.tvOfferTag)
        val icon = ViewCompat.requireViewById<ImageView>(view, IdRes.ivBankIcon)
        val payButton = ViewCompat.requireViewById<Button>(view, IdRes.btnBankPay)
        var subText: String? = null
        var showOffer = false
        var iconRes: Int? = null
        var showDivider = true
        // Recycled views keep the previous row's state, so enabled, background, pay button and
        // click are reset before the setup for the row's kind.
        view.isEnabled = true
        view.background = null
        payButton.visibility = View.GONE
        view.setOnClickListener(null)
        when (row) {
            is AdapterViewSections.AddNewCard -> {
                title.text = row.title
                // The sub title shows when the row asks for it, or on the UPI collect row once
                // setShowTezOmniView turned it on; the offer tag follows the same pattern with
                // setShowOfferViewInUPICollect.
                if (row.showSubTitle || (row.isUpiCollect && showTezOmni)) subText = row.subTitle
                showOffer = row.showOffer || (row.isUpiCollect && showUpiOffer)
                iconRes = row.icon
                showDivider = row.showDivider
                view.isEnabled = row.isEnabled
                // Only the UPI collect row is clickable; other AddNewCard rows keep the null
                // listener set above.
                if (row.isUpiCollect) view.setOnClickListener { bankListener.addNewCard() }
            }
            is AdapterViewSections.Offer -> {
                // Shows the first offer of the offer in force; no offer, or an empty map, leaves
                // the title null.
                title.text = InternalConfig.selectedOfferInfo?.offerMap?.values?.firstOrNull()?.title
                subText = context.getString(StringIds.payu_remove)
                // Passes false here; onBankClick passes true when it drops an offer that does not
                // hold for the tapped bank.
                view.setOnClickListener { offerListener.removeOffer(false) }
            }
            is AdapterViewSections.Summary -> title.text = row.summary
            is AdapterViewSections.TpvAccountView -> {
                title.text = context.getString(StringIds.payu_tpv_info_summary)
                // Each account goes on its own line of the sub title.
                subText = row.list.joinToString("\n")
                showDivider = !removeTpvDivider
                if (tpvInCard) view.setBackgroundResource(DrawableRes.payu_card_background)
            }
            is String -> title.text = row
            is SelectedOfferInfo -> {
                title.text = row.offerMap?.values?.firstOrNull()?.title
                view.setOnClickListener {
                    // The tapped offer becomes the user's choice before updateOffer runs, and then
                    // the sheet closes.
                    InternalConfig.userSelectedOfferInfo = row
                    offerListener.updateOffer()
                    listener.hideBottomSheet()
                }
            }
            is SKU -> {
                title.text = row.skuName
                view.setOnClickListener { offerListener.showSkuBottomSheet(true) }
            }
            is PaymentOption -> {
                title.text = row.bankName
                subText = row.subText
                showOffer = isOfferValid(row)
                // Only the selected option's row shows its pay button, though every row gets the
                // click listener.
                if (row == selected) payButton.visibility = View.VISIBLE
                payButton.setOnClickListener { pay(row, context) }
                view.setOnClickListener {
                    // EMI options skip selection and go straight to emiSelected.
                    if (row.paymentType == PaymentType.EMI) bankListener.emiSelected(row, false)
                    else onBankClick(row, false, it, bankListener)
                }
            }
        }
        subTitle.text = subText
        subTitle.visibility = if (subText.isNullOrEmpty()) View.GONE else View.VISIBLE
        offerTag.visibility = if (showOffer) View.VISIBLE else View.GONE
        // Only AddNewCard rows set an icon; every other row hides it.
        icon.visibility = if (iconRes != null) View.VISIBLE else View.GONE
        iconRes?.let { icon.setImageResource(it) }
        // Uses findViewById rather than requireViewById, so a row layout without a divider is
        // simply skipped.
        view.findViewById<View>(IdRes.bankDivider)?.visibility = if (showDivider) View.VISIBLE else View.GONE
    }

    /**
     * Selects the bank, or unselects it when it is the selected one. A selection first takes the
     * offer in force along: shown when it holds for the bank, else an auto-applied one goes. With
     * a user-selected offer the bank is then validated.
     */
    private fun onBankClick(bank: PaymentOption, isTopItem: Boolean, view: View, bankListener: OnBankAdapterListener) {
        listener.clearFocus { ViewUtils.hideSoftKeyboard(view) }
        // A down bank is never selected: the snackbar names it, the selection stays as it was and
        // there is no refresh.
        if (bank.bankDown) {
            listener.showSnackBar(view.context.getString(StringIds.payu_bank_down, bank.bankName), DrawableRes.verification, ColorIds.payu_color_FCE9E9)
            return
        }
        // A second tap on the selected item of the same list unselects it.
        if (bank == (if (isTopItem) selectedTopBank else selected)) {
            if (isTopItem) selectedTopBank = null else selected = null
            bankListener.itemUnSelected(isTopItem)
            if (InternalConfig.userSelectedOfferInfo != null) offerListener.updateSelectedOfferForUserSelected()
        } else {
            // Selecting in one list first clears the other list's selection and reports it.
            // Example: with top bank A selected, tapping B in the full list calls
            // itemUnSelected(true), sets selected to B and calls itemSelected(B, offerValid,
            // false).
            if ((if (isTopItem) selected else selectedTopBank) != null) {
                if (isTopItem) selected = null else selectedTopBank = null
                bankListener.itemUnSelected(!isTopItem)
            }
            if (isTopItem) selectedTopBank = bank else selected = bank
            val offerValid = isOfferValid(bank)
            // With an offer in force, an offer that holds for the bank shows the change-offer
            // view; otherwise it is removed with removeOffer(true), whether or not it was
            // auto-applied.
            InternalConfig.selectedOfferInfo?.let {
                if (offerValid) offerListener.showChangeOfferView(true, it.isAutoApply) else offerListener.removeOffer(true)
            }
            bankListener.itemSelected(bank, offerValid, isTopItem)
            // A user-selected offer is also validated against the bank; the reply triggers only a
            // refresh, whatever its value.
            if (InternalConfig.userSelectedOfferInfo != null) {
                bankListener.validateOffer(bank, object : ValidateOfferResultListener {
                    override fun onValidateOfferResponse(isValid: Boolean) = refresh()
                })
            }
        }
        // Rebinds so that bold tiles, pay buttons and offer tags follow the new selection.
        refresh()
    }

    /** The offer in force has an entry for the option's type whose bank codes (none: any) hold its bank. */
    private fun isOfferValid(option: PaymentOption): Boolean {
        // No offer, no offerMap, or no entry for the option's category gives false.
        val entry = InternalConfig.selectedOfferInfo?.offerMap?.get(Utils.getOfferCategory(option.paymentType)) ?: return false
        // Null bankCodes means any bank, because null != false is true. Example: with bankCodes
        // [A, B], code C gives false and code A gives true.
        return entry.bankCodes?.contains(Utils.getOfferBankCode(option)) != false
    }

    /** An eNACH mandate's bank goes on to the net-banking details screen; another option is paid at once. */
    private fun pay(option: PaymentOption, context: Context) {
        // Nothing happens once the activity is gone.
        if (!listener.isActivityAlive()) return
        val paymentModel = Utils.getPaymentModel(option, PaymentFlowState().apply { setPaymentState(paymentState) })
        // An eNACH option is not paid here; its model goes to the net-banking details screen
        // instead.
        if (Utils.isEnachPayment(option.paymentType)) return bankListener.openNetBankingDetails(paymentModel)
        // The toolbar shows the option's additional charge; with a null apiLayer, nothing is paid.
        SdkUiInitializer.apiLayer?.updatePaymentState(paymentModel, ViewUtils.getToolbar(context, option.additionalCharge))
    }

    companion object {
        private const val TYPE_ROW = 0
        private const val TYPE_SEARCH = 1
        private const val TYPE_TOP_BANKS = 2
        /**
         * The display order of the sections, whatever order they were added in.
         */
        private val SECTION_ORDER = listOf(
            AdapterViewSections.Offer::class.java,
            AdapterViewSections.Summary::class.java,
            AdapterViewSections.TpvAccountView::class.java,
            AdapterViewSections.AddNewCard::class.java,
            AdapterViewSections.SearchSection::class.java,
            AdapterViewSections.TopBanks::class.java
        )
    }
}
