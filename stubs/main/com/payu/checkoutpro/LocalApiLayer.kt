// Stand-in for PayU's API layer, which talks to PayU's servers (not reachable here): it answers
// from the payment options it is given, validates offers by their entries for the offer category
// and bank code, keeps the payment states handed to it (refusing a payment with an option whose
// bank is down), looks IFSC codes up in the table of banks by code it is given, and stands in for
// the vault's sign-in (phone and OTP, not rebuilt): an unlock gets a newly made token for the vault
// account's phone number it is given, or is refused without one. IFSC and unlock answers come later
// on the main thread, as a server's answer comes.
package com.payu.checkoutpro

import android.os.Handler
import android.os.Looper
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SelectedOfferInfo
import java.util.UUID

class LocalApiLayer(
    private val quickOptions: ArrayList<PaymentMode> = ArrayList(),
    private val otherOptions: ArrayList<PaymentMode> = ArrayList(),
    private val recommendedOptions: ArrayList<PaymentMode> = ArrayList(),
    private val ifscBanks: Map<String, String> = emptyMap(),
    private val vaultPhoneNumber: String? = null
) : BaseApiLayer() {

    /** The payment states handed in, the latest last. */
    val paymentModels = ArrayList<PaymentModel>()

    override fun fetchPaymentOptions(
        listener: (quickOptions: ArrayList<PaymentMode>, otherOptions: ArrayList<PaymentMode>, recommendedOptions: ArrayList<PaymentMode>) -> Unit
    ) = listener(quickOptions, otherOptions, recommendedOptions)

    /** Valid when the offer has an entry for the category whose bank codes (none: any) hold bankCode. */
    override fun validateOfferDetails(offer: SelectedOfferInfo, offerCategory: String?, bankCode: String?, listener: (SelectedOfferInfo) -> Unit) {
        val entry = offer.offerMap?.get(offerCategory)
        val valid = entry != null && entry.bankCodes?.contains(bankCode) != false
        listener(offer.copy(isValid = valid, failureReason = if (valid) null else "${entry?.title ?: "This offer"} is not valid on this payment option"))
    }

    /** Refuses a payment with an option whose bank is down, naming the bank; keeps the others. */
    override fun updatePaymentState(paymentModel: PaymentModel, toolbar: PayuToolbar?, onFailure: (reason: String?) -> Unit) {
        val option = paymentModel.paymentOption
        if (option?.bankDown == true) Handler(Looper.getMainLooper()).post { onFailure("${option.bankName} is down, please try another payment option") }
        else paymentModels.add(paymentModel)
    }

    override fun unlockGlobalVault(listener: (userToken: String?, phoneNumber: String?) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener(vaultPhoneNumber?.let { UUID.randomUUID().toString() }, vaultPhoneNumber) }
    }

    override fun fetchIFSCDetails(ifscCode: String, listener: (bankName: String?) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener(ifscBanks[ifscCode]) }
    }
}
