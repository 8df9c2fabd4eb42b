package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.reConverter.PaymentModeConverter
import com.payu.ui.SdkUiInitializer

/** Helpers of the checkout screens, and what they keep in the app's preferences. */
object Utils {
    const val PREFERENCES = "payu_checkout"
    /** The saved-options vault's user token and the phone number it was unlocked with. */
    const val GV_USER_TOKEN = "gv_user_token"
    const val GV_PHONE_NUMBER = "gv_phone_number"
    /** The user's answer to the personalised-rewards sheet; absent until answered. */
    const val USER_CONSENT = "user_consent"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The stored vault token and phone number. */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> =
        preferences(context).let { Pair(it.getString(GV_USER_TOKEN, null), it.getString(GV_PHONE_NUMBER, null)) }

    fun clearGlobalVaultStoredUserToken(context: Context) {
        preferences(context).edit().remove(GV_USER_TOKEN).remove(GV_PHONE_NUMBER).apply()
    }

    fun getUserConsent(context: Context): Boolean? =
        preferences(context).let { if (it.contains(USER_CONSENT)) it.getBoolean(USER_CONSENT, false) else null }

    /** A null consent removes the stored answer. */
    fun storeUserConsent(context: Context, consent: Boolean?) {
        preferences(context).edit().apply {
            if (consent == null) remove(USER_CONSENT) else putBoolean(USER_CONSENT, consent)
        }.apply()
    }

    /** A standing-instruction (recurring) payment. */
    fun isSiTxn(): Boolean = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null

    fun isListHasItemsWithoutSodexoAndClw(list: ArrayList<PaymentMode>?): Boolean =
        list?.any { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET } == true

    /** The user-selected offer has an entry for the payment type (UPI intent counts as UPI). */
    fun isOfferAvailableInPaymentType(paymentType: PaymentType): Boolean {
        val category = if (paymentType == PaymentType.UPI_INTENT) PaymentType.UPI.name else paymentType.name
        return InternalConfig.userSelectedOfferInfo?.offerMap?.containsKey(category) == true
    }

    fun getValueFromPaymentOption(key: String, otherParams: HashMap<String, Any?>?): Any? = otherParams?.get(key)

    /** The offer category of a payment gateway code ("cc", "nb", "upi", ...): its payment type's name. */
    fun getCategoryForOffer(paymentCategory: String?): String? =
        paymentCategory?.let { PaymentModeConverter.toPaymentType(it)?.name }

    /** An eNACH payment: a standing instruction registered through net banking. */
    fun isEnachPayment(paymentType: PaymentType?): Boolean = paymentType == PaymentType.NB && isSiTxn()
}
