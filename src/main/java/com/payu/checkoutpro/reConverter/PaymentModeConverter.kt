/*
 * Builds the PaymentMode list from saved quick-pay options. Closed-loop wallet and Sodexo modes
 * come first, then one mode per saved option in priority order. Each option's mode string is
 * mapped to a PaymentType, and the type picks the code that fills optionDetail: the saved-card,
 * UPI, BNPL or wallet converter, or net-banking code inline. Lookup maps, flags and charge data
 * are all read from CheckoutProState. When payuResponse is null, no charges are written.
 */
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

    /**
     * "cc" and "dc" both give CARD, and "cashcard" gives WALLET. Any other string must equal a
     * constant name after upper-casing, so "nb" gives NB; an unmatched string gives null.
     */
    fun toPaymentType(s: String): PaymentType? =
        when (s) {
            "cc", "dc" -> PaymentType.CARD
            "cashcard" -> PaymentType.WALLET
            else -> {
                // Fall back to matching the enum constant by its upper-case name
                val upperCaseName = s.uppercase(Locale.ROOT)
                PaymentType.values().firstOrNull { it.name == upperCaseName }
            }
        }

    fun buildPaymentModes(
        context: Context,
        savedOptions: List<QuickPaySavedOption>
    ): ArrayList<PaymentMode> {
        val paymentModes = ArrayList<PaymentMode>()
        // Wallet and Sodexo modes are added before any saved option, so they lead the result.
        addWalletModes(paymentModes)
        if (savedOptions.isNotEmpty()) {
            // Options are sorted by priority read as an integer; toInt throws on a priority that
            // is not an integer string.
            val orderedSavedOption = savedOptions.sortedWith(QuickPayOptionComparator())
            orderedSavedOption.forEach { savedOption ->
                val paymentMode = PaymentMode().apply {
                    type = toPaymentType(savedOption.paymentMode)
                    when (type) {
                        PaymentType.CARD -> optionDetail = SavedCardConverter.convertSavedCards(savedOption)
                        PaymentType.NB -> {
                            val nbOption = PaymentOption()
                            val optionList = ArrayList<PaymentOption>()
                            // A net-banking option is built only when its bank code is in the
                            // cached NB map; otherwise optionDetail is an empty list.
                            val nbOptionList = CheckoutProState.paymentOptionsByType[PaymentType.NB]
                            val fetchedNbOption =
                                nbOptionList?.get(savedOption.bankCode)
                            if (fetchedNbOption != null) {
                                nbOption.bankName = savedOption.bankName
                                nbOption.otherParams = PaymentParamUtils.createOtherParams(
                                    "nb",
                                    savedOption.bankCode
                                )
                                nbOption.bankCode = savedOption.bankCode
                                // isBankUp is inverted here, unlike the card and BNPL converters.
                                nbOption.bankDown = !savedOption.isBankUp
                                nbOption.paymentType = PaymentType.NB
                                nbOption.subText = savedOption.subText
                                nbOption.phoneNumber = savedOption.phoneNumber
                                applyCharges(nbOption, PaymentType.NB)
                                optionList.add(nbOption)
                            }
                            optionDetail = optionList
                        }

                        PaymentType.UPI -> optionDetail = UpiOptionConverter.buildUpiOptions(context, savedOption)
                        // When CheckoutProState.isHidden is true, BNPL and wallet modes get no
                        // optionDetail.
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
                paymentMode.type = toPaymentType(savedOption.paymentMode)
                // Only modes with at least one option are kept. For example, a card saved with
                // tokenTxn false yields an empty list and is dropped.
                if (!paymentMode.optionDetail.isNullOrEmpty()) {
                    paymentModes.add(paymentMode)
                }
            }
        }
        return paymentModes
    }

    /**
     * Writes additionalCharge and gstPercentageValue from the response entry that matches the
     * option's type; missing or unparsable numbers become 0.0.
     */
    fun applyCharges(nbOption: PaymentOption, type: PaymentType) {

        when (type) {
            // Net banking uses the first response entry whose bankCode is a substring of the
            // option's bankCode. For example, an option code "ABCD" matches an entry "ABC".
            PaymentType.NB -> CheckoutProState.payuResponse?.netBanks?.firstOrNull {
                nbOption.bankCode.contains(
                    it.bankCode
                )
            }?.let {
                nbOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                nbOption.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.netBanking?.toDoubleOrNull() ?: 0.0
            }

            // UPI and UPI intent use one charge from the whole response, with no bank-code match.
            PaymentType.UPI, PaymentType.UPI_INTENT -> nbOption.apply {
                additionalCharge = CheckoutProState.payuResponse?.upi?.additionalCharge?.toDoubleOrNull() ?: 0.0
                gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.upi?.toDoubleOrNull() ?: 0.0
            }

            // BNPL and wallet apply every matching entry in turn, so the last match decides the
            // charge.
            PaymentType.BNPL -> CheckoutProState.payuResponse?.bnpl?.forEach {
                if (nbOption.bankCode.contains(
                        it.bankCode
                    )
                ) {
                    nbOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                    nbOption.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.bnpl?.toDoubleOrNull() ?: 0.0
                }
            }

            PaymentType.WALLET -> CheckoutProState.payuResponse?.wallets?.forEach {
                if (nbOption.bankCode.contains(
                        it.bankCode
                    )
                ) {
                    nbOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                    nbOption.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.wallet?.toDoubleOrNull() ?: 0.0
                }
            }
            else -> {}
        }
    }

    /**
     * Sodexo compares bank codes for equality rather than containment; when several entries match,
     * the last one wins.
     */
    fun applySodexoCharges(
        sodexoCardResponse: SodexoCardOption,
    ) {
        CheckoutProState.payuResponse?.sodexo?.forEach {
            if (it.bankCode.equals(sodexoCardResponse.bankCode)) {
                sodexoCardResponse.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                sodexoCardResponse.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.sodexo?.toDoubleOrNull() ?: 0.0
            }
        }
    }

    /**
     * A closed-loop wallet mode needs all of these: the availability flag, an identifier that is
     * non-empty and not the text "null", a non-empty walletUrn in the payment params, and a
     * checkout that is not hidden.
     */
    fun addWalletModes(paymentModes: ArrayList<PaymentMode>) {
        if (CheckoutProState.payuResponse?.closedLoopWalletAvailable == true) {
            if (!CheckoutProState.payuResponse?.closedLoopWallet?.walletIdentifier.isNullOrEmpty() &&
                CheckoutProState.payuResponse?.closedLoopWallet?.walletIdentifier != "null"
            ) {
                if (!CheckoutProState.baseApiLayer?.payUPaymentParams?.additionalParams?.get(
                        "walletUrn"
                    )?.toString().isNullOrEmpty()
                ) {
                    if (!CheckoutProState.isHidden) {
                        val it = CheckoutProState.getWalletUrnPaymentMode(
                            CheckoutProState.payuResponse
                        )
                        (it.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                        paymentModes.add(it)
                    }
                }
            }
        }
        // A Sodexo mode needs the availability flag, a non-empty CheckoutProState.urn and a
        // checkout that is not hidden. Unlike the wallet mode above, it also gets charges through
        // applySodexoCharges.
        if (CheckoutProState.payuResponse?.sodexoAvailable == true) {
            if (!CheckoutProState.urn.isNullOrEmpty()) {
                if (!CheckoutProState.isHidden) {
                    val it = CheckoutProState.getSodexoPaymentMode(
                        CheckoutProState.payuResponse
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
