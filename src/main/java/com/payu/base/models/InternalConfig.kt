/*
 * Process-wide mutable checkout state kept in one object. Every flag starts false and every
 * reference null, and nothing here resets them between checkouts.
 */
package com.payu.base.models

/** The checkout's flags and its offers while it runs. */
object InternalConfig {
    var isOfferEnabled = false
    var isUserPersonalizedOffersAvailable = false
    var isQuickPayEnabled = false
    var isRetryTxn = false
    var isPaymentOptionSelected = false
    /** The offer in force (validated or auto-applied), and the one the user picked. */
    var selectedOfferInfo: SelectedOfferInfo? = null
    var userSelectedOfferInfo: SelectedOfferInfo? = null
    /** The bank accounts a logged-in user may pay a TPV payment from. */
    var userAccountInfoList: ArrayList<String>? = null
}
