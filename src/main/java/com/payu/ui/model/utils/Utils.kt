/*
 * Stateless checkout helpers plus two pieces of shared state. One private preference file holds
 * the vault token with its phone number and the consent answer; readers and writers pair up
 * through the key constants. The SI and offer helpers read the live SdkUiInitializer.apiLayer and
 * InternalConfig.userSelectedOfferInfo on each call, so their answers follow those objects.
 * setBankList must run before getTopBankList, getOtherBanksList and getUpiIntentList, which only
 * read what it stored. Each setBankList call replaces what the previous one kept.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.reConverter.PaymentModeConverter
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import java.util.Locale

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

    /**
     * Both keys are written in one edit. A null phone number removes that key, because putString
     * with null acts as remove. apply writes to disk asynchronously, but later reads see the
     * change at once.
     */
    fun storeGlobalVaultUserToken(context: Context, userToken: String, phoneNumber: String?) {
        preferences(context).edit().putString(GV_USER_TOKEN, userToken).putString(GV_PHONE_NUMBER, phoneNumber).apply()
    }

    fun clearGlobalVaultStoredUserToken(context: Context) {
        // Both keys go together, so getGlobalVaultStoredUserToken then returns a pair of nulls.
        preferences(context).edit().remove(GV_USER_TOKEN).remove(GV_PHONE_NUMBER).apply()
    }

    /**
     * contains is checked first, so an unanswered sheet reads as null rather than false.
     */
    fun getUserConsent(context: Context): Boolean? =
        preferences(context).let { if (it.contains(USER_CONSENT)) it.getBoolean(USER_CONSENT, false) else null }

    /** A null consent removes the stored answer. */
    fun storeUserConsent(context: Context, consent: Boolean?) {
        // The first apply is Kotlin's scope function on the editor; the trailing apply() is the
        // editor's asynchronous write.
        preferences(context).edit().apply {
            if (consent == null) remove(USER_CONSENT) else putBoolean(USER_CONSENT, consent)
        }.apply()
    }

    /** A standing-instruction (recurring) payment. */
    fun isSiTxn(): Boolean = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null

    /** The summary the screens show for a standing-instruction payment; null for another payment. */
    fun getSiSummaryTitle(context: Context): String? =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.let {
            context.getString(StringIds.payu_si_summary_title, it.billingAmount, it.billingCycle)
        }

    /**
     * True when at least one mode is neither Sodexo nor a closed-loop wallet. For example,
     * [SODEXO, UPI] gives true and [SODEXO] gives false. A null or empty list gives false.
     */
    fun isListHasItemsWithoutSodexoAndClw(list: ArrayList<PaymentMode>?): Boolean =
        list?.any { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET } == true

    /** The user-selected offer has an entry for the payment type. */
    fun isOfferAvailableInPaymentType(paymentType: PaymentType): Boolean =
        InternalConfig.userSelectedOfferInfo?.offerMap?.containsKey(getOfferCategory(paymentType)) == true

    /** The offer category of a payment type: its name, UPI intent counting as UPI. */
    fun getOfferCategory(paymentType: PaymentType?): String? =
        if (paymentType == PaymentType.UPI_INTENT) PaymentType.UPI.name else paymentType?.name

    /** The code an offer's bank codes name an option by: a UPI app's (UPI intent) name, else its bank code. */
    fun getOfferBankCode(option: PaymentOption): String? =
        (option as? UPIOption)?.takeIf { it.category == "INTENT" }?.appName ?: option.bankCode

    /**
     * A null map gives null, the same as a missing key.
     */
    fun getValueFromPaymentOption(key: String, otherParams: HashMap<String, Any?>?): Any? = otherParams?.get(key)

    /** The offer category of a payment gateway code ("cc", "nb", "upi", ...): its payment type's name. */
    fun getCategoryForOffer(paymentCategory: String?): String? =
        paymentCategory?.let { PaymentModeConverter.toPaymentType(it)?.name }

    /** An eNACH payment: a standing instruction registered through net banking. */
    fun isEnachPayment(paymentType: PaymentType?): Boolean = paymentType == PaymentType.NB && isSiTxn()

    /** The list holds an option of the bank code. */
    fun isPaymentOptionAvailable(list: List<*>?, bankCode: String): Boolean =
        list?.any { (it as? PaymentOption)?.bankCode == bankCode } == true

    /** The option that pays by UPI id (bank code UPI) or by phone number (TEZOMNI). */
    fun getUpiCollectPaymentOption(list: List<*>?): PaymentOption? =
        list?.firstOrNull { (it as? PaymentOption)?.bankCode in listOf("UPI", "TEZOMNI") } as? PaymentOption

    /**
     * Builds a fresh PaymentModel on each call; the flow state may be null.
     */
    fun getPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState?) =
        PaymentModel().apply {
            this.paymentOption = paymentOption
            this.paymentFlowState = paymentFlowState
        }

    /** E.g. "520.0" gives "₹520.00"; a null or non-numeric amount gives null. */
    fun formatAmount(amount: String?): String? =
        amount?.toDoubleOrNull()?.let { String.format(Locale.ENGLISH, "₹%.2f", it) }

    /** The bank codes of the top banks, in the order they are shown. */
    private val TOP_BANKS = listOf("SBIB", "HDFB", "ICIB", "AXIB", "162B", "YESB")
    /**
     * For example, with banks holding HDFB before SBIB, getTopBankList gives SBIB then HDFB,
     * following TOP_BANKS, while getOtherBanksList sorts every kept option by bankName, top banks
     * included.
     */
    private var banks: List<PaymentOption> = emptyList()
    private var upiApps = ArrayList<Any?>()

    /**
     * Keeps the bank list screen's options; when they offer UPI intent (an INTENT option), the
     * installed UPI apps (those that open upi://pay links) as intent options.
     */
    fun setBankList(context: Context, list: List<PaymentOption>?) {
        // A null list clears the banks kept by an earlier call.
        banks = list.orEmpty()
        // This is reset before the INTENT check, so a list without INTENT also drops the apps
        // found by an earlier call.
        upiApps = ArrayList()
        if (!isPaymentOptionAvailable(banks, "INTENT")) return
        val packageManager = context.packageManager
        packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0).forEach {
            upiApps.add(UPIOption().apply {
                bankName = it.loadLabel(packageManager).toString()
                // appName is set to the label, which is what getOfferBankCode returns for an
                // INTENT option.
                appName = bankName
                packageName = it.activityInfo.packageName
                category = "INTENT"
                paymentType = PaymentType.UPI_INTENT
                // These keys are the ones getValueFromPaymentOption reads back: pg "upi" and
                // bankCode "INTENT".
                otherParams = hashMapOf<String, Any?>("pg" to "upi", "bankCode" to "INTENT")
            })
        }
    }

    /** The kept options among the top banks, in their order. */
    fun getTopBankList(): ArrayList<PaymentOption> =
        ArrayList(TOP_BANKS.mapNotNull { code -> banks.firstOrNull { it.bankCode == code } })

    /** All the kept options, by name. */
    fun getOtherBanksList(): ArrayList<Any?> = ArrayList(banks.sortedBy { it.bankName })

    /**
     * Returns the stored list itself, so a caller's change to it shows up in later calls until
     * setBankList replaces it.
     */
    fun getUpiIntentList(): ArrayList<Any?> = upiApps
}
