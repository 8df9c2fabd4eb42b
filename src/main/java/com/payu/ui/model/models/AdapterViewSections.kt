/*
 * A sealed set of row kinds, so a when over AdapterViewSections can be exhaustive: every row kind
 * is declared here. Each subclass carries only the data its row binds, and rows are told apart by
 * class.
 */
package com.payu.ui.model.models

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.listeners.OnBankAdapterListener

/** The rows that NetBankingAdapter shows above the bank list. */
sealed class AdapterViewSections {

    /**
     * A row that pays by UPI id (isUpiCollect: a tap opens UPI collect) or shows the currency to
     * pay in.
     */
    class AddNewCard(
        val title: String?,
        val subTitle: String?,
        val isEnabled: Boolean,
        val isUpiCollect: Boolean,
        val icon: Int?,
        val showDivider: Boolean,
        val showSubTitle: Boolean,
        val showOffer: Boolean
    ) : AdapterViewSections()

    /**
     * Carries no data; the row kind alone decides what is shown.
     */
    class SearchSection : AdapterViewSections()

    /**
     * Carries no data, like SearchSection.
     */
    class Offer : AdapterViewSections()

    class Summary(val summary: String) : AdapterViewSections()

    /** Only topBankList and listener are kept: the adapter shows those banks and hands their taps to listener. */
    class TopBanks(
        paymentType: PaymentType,
        val topBankList: ArrayList<PaymentOption>?,
        paymentState: PaymentState?,
        fragmentManager: FragmentManager,
        bankListFragment: Fragment,
        val listener: OnBankAdapterListener
    ) : AdapterViewSections()

    /** The user's bank accounts for a third-party-verified payment. */
    class TpvAccountView(val list: ArrayList<*>) : AdapterViewSections()
}
