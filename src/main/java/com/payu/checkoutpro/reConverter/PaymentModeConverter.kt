package com.payu.checkoutpro.reConverter

import android.content.Context
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.checkoutpro.utils.PaymentParamUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import java.util.Locale

object PaymentModeConverter {

    fun toPaymentType(s: String): PaymentType? =
        when (s) {
            "cc", "dc" -> PaymentType.CARD
            "cashcard" -> PaymentType.WALLET
            else -> {
                // Fall back to matching the enum constant by its upper-case name
                val upperCaseName = s.uppercase(Locale.ROOT)
                // Returns null when nothing matches. Such options take the else branch below, get
                // no optionDetail, and are never added.
                PaymentType.values().firstOrNull { it.name == upperCaseName }
            }
        }

    /**
     * Wallet and Sodexo modes come first. Saved options follow, ordered by
     * QuickPayOptionComparator.
     */
    fun buildPaymentModes(
        context: Context,
        savedOptions: List<QuickPaySavedOption>
    ): ArrayList<PaymentMode> {
        val paymentModes = ArrayList<PaymentMode>()
        addWalletModes(paymentModes)
        if (savedOptions.isNotEmpty()) {
            val orderedSavedOption = savedOptions.sortedWith(QuickPayOptionComparator())
            orderedSavedOption.forEach { savedOption ->
                val paymentMode = PaymentMode().apply {
                    type = toPaymentType(savedOption.A())
                    when (type) {
                        PaymentType.CARD -> optionDetail = SavedCardConverter.convertSavedCards(savedOption)
                        PaymentType.NB -> {
                            val nbOption = PaymentOption()
                            val optionList = ArrayList<PaymentOption>()
                            val paymentOptionsMap = CheckoutProState.getPaymentOptionsByType
                            val pT = PaymentType.NB
                            // A missing NB map or bank code gives an empty list, so the mode is
                            // dropped.
                            val nbOptionList = paymentOptionsMap[pT] as HashMap<String, Any>?
                            val fetchedNbOption =
                                nbOptionList?.get(savedOption.bankCode) as? PaymentOption
                            if (fetchedNbOption != null) {
                                nbOption.bankName = savedOption.bankName
                                nbOption.otherParams = PaymentParamUtils.createOtherParams(
                                    "nb",
                                    savedOption.bankCode
                                )
                                nbOption.bankCode = savedOption.bankCode
                                // isBankUp is inverted here, unlike the card and BNPL converters.
                                nbOption.bankDown = !savedOption.isBankUp
                                nbOption.paymentType = pT
                                nbOption.subText = savedOption.subText
                                nbOption.phoneNumber = savedOption.phoneNumber
                                applyCharges(nbOption, pT)
                                optionList.add(nbOption)
                            }
                            optionDetail = optionList
                        }

                        PaymentType.UPI -> optionDetail = UpiOptionConverter.buildUpiOptions(context, savedOption)
                        // While isHidden is set, BNPL and wallet options are not built.
                        PaymentType.BNPL ->
                            if (!CheckoutProState.isHidden) {
                                optionDetail = BnplConverter.convertBnpl(savedOption)
                            }
                        PaymentType.WALLET ->
                            if (!CheckoutProState.isHidden) {
                                optionDetail = WalletConverter.instance.convertWalletOptions(context, savedOption)
                            }
                        else -> {}
                    }
                }
                paymentMode.globalVaultPaymentMode = true
                paymentMode.type = toPaymentType(savedOption.A())
                // Modes with no options are never returned.
                if (!paymentMode.optionDetail.isNullOrEmpty()) {
                    paymentModes.add(paymentMode)
                }
            }
        }
        return paymentModes
    }

    fun applyCharges(nbOption: PaymentOption, type: PaymentType) {

        when (type) {
            // Matching is by substring of bankCode, and the first entry found wins. BNPL and
            // wallet scan every entry, so their last match wins.
            PaymentType.NB -> CheckoutProState.getPayuResponse?.v()?.firstOrNull {
                nbOption.bankCode.contains(
                    it.j()
                )
            }?.let {
                nbOption.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                nbOption.gstPercentageValue = CheckoutProState.getPayuResponse?.F()?.k()?.toDoubleOrNull() ?: 0.0
            }

            // UPI gets one flat charge with no per-bank lookup.
            PaymentType.UPI, PaymentType.UPI_INTENT -> nbOption.apply {
                additionalCharge = CheckoutProState.getPayuResponse?.G()?.i()?.toDoubleOrNull() ?: 0.0
                gstPercentageValue = CheckoutProState.getPayuResponse?.F()?.m()?.toDoubleOrNull() ?: 0.0
            }

            PaymentType.BNPL -> CheckoutProState.getPayuResponse?.a()?.forEach {
                if (nbOption.bankCode.contains(
                        it.j()
                    )
                ) {
                    nbOption.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                    nbOption.gstPercentageValue = CheckoutProState.getPayuResponse?.F()?.a()?.toDoubleOrNull() ?: 0.0
                }
            }

            PaymentType.WALLET -> CheckoutProState.getPayuResponse?.f()?.forEach {
                if (nbOption.bankCode.contains(
                        it.j()
                    )
                ) {
                    nbOption.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                    nbOption.gstPercentageValue = CheckoutProState.getPayuResponse?.F()?.d()?.toDoubleOrNull() ?: 0.0
                }
            }
            else -> {}
        }
    }

    fun applySodexoCharges(
        sodexoCardResponse: SodexoCardOption,
    ) {
        CheckoutProState.getPayuResponse?.s()?.forEach {
            // This comparison is case-sensitive, unlike the card charges.
            if (it.j().equals(sodexoCardResponse.bankCode)) {
                sodexoCardResponse.additionalCharge = it.i()?.toDoubleOrNull() ?: 0.0
                sodexoCardResponse.gstPercentageValue = CheckoutProState.getPayuResponse?.F()?.j()?.toDoubleOrNull() ?: 0.0
            }
        }
    }

    /**
     * Each mode needs its response flag, a non-empty identifier, and isHidden off.
     */
    fun addWalletModes(paymentModes: ArrayList<PaymentMode>) {
        if (CheckoutProState.getPayuResponse?.Q() == true) {
            // The literal string "null" is treated the same as a missing value.
            if (!CheckoutProState.getPayuResponse?.t()?.h().isNullOrEmpty() &&
                CheckoutProState.getPayuResponse?.t()?.h() != "null"
            ) {
                if (!CheckoutProState.baseApiLayer?.payUPaymentParams?.additionalParams?.get(
                        "walletUrn"
                    )?.toString().isNullOrEmpty()
                ) {
                    if (!CheckoutProState.isHidden) {
                        val it = CheckoutProState.getWalletUrnPaymentMode(
                            CheckoutProState.getPayuResponse
                        )
                        (it.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                        paymentModes.add(it)
                    }
                }
            }
        }
        if (CheckoutProState.getPayuResponse?.g0() == true) {
            if (!CheckoutProState.getUrn.isNullOrEmpty()) {
                if (!CheckoutProState.isHidden) {
                    val it = CheckoutProState.getSodexoPaymentMode(
                        CheckoutProState.getPayuResponse
                    )
                    (it.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                    if ((it.optionDetail?.get(0) is SodexoCardOption)) {
                        this.applySodexoCharges(it.optionDetail?.get(0) as SodexoCardOption)
                    }
                    paymentModes.add(it)
                }
            }
        }
    }
}
