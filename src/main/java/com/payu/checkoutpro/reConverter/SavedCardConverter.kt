/*
 * Converts a saved card option into a list that holds a SavedCardOption only for token
 * transactions. The card number and bank name come from the saved bankName, and the card type from
 * paymentMode. Other fields are copied from the saved option. Charges come from the response's
 * credit or debit card entries, chosen by the saved cardType.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.checkoutpro.utils.PaymentParamUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object SavedCardConverter {

    /**
     * Returns at most one option, and only when tokenTxn is true.
     */
    fun convertSavedCards(savedOption: QuickPaySavedOption): ArrayList<PaymentOption> {
        val cardOption = SavedCardOption()

        val optionList = ArrayList<PaymentOption>()
        // A bank name of two dash-separated parts, e.g. "Bank-512345XXXXXX1234", gives bankName
        // "Bank" and cardNumber "512345XXXXXX1234". Any other shape leaves both at their defaults.
        val savedTokenName = savedOption.bankName?.split("-")
        if (savedTokenName != null && savedTokenName.size == 2) {
            cardOption.cardNumber = savedTokenName[1]
            cardOption.bankName = savedTokenName[0]
        }
        // bankDown copies isBankUp unchanged.
        cardOption.bankDown = savedOption.isBankUp
        cardOption.cardBinInfo = CardBinInfo().apply {
            // Throws if paymentMode in upper case is not a CardType constant.
            this.cardType = CardType.valueOf(savedOption.paymentMode.uppercase())
            cardScheme = PaymentParamUtils.getCardScheme(savedOption.bankCode)
            // binNumber is the first six characters of cardNumber; substring throws if cardNumber
            // is shorter.
            binNumber = cardOption.cardNumber.substring(0, 6)
        }

        // The token is taken from the saved option's subText.
        cardOption.cardToken = savedOption.subText
        cardOption.tokenTxn = savedOption.tokenTxn
        cardOption.paymentType = PaymentType.CARD
        cardOption.phoneNumber = savedOption.phoneNumber
        cardOption.paymentMode = savedOption.paymentMode
        // otherParams uses the key "cc" with the bank name for every card type.
        cardOption.otherParams = PaymentParamUtils.createOtherParams(
            "cc",
            cardOption.bankName
        )
        cardOption.userCredential = savedOption.userCredential
        // The charge lookup follows savedOption.cardType rather than paymentMode; a null cardType
        // is passed as an empty string.
        applyCharges(
            cardOption,
            PaymentParamUtils.getCardType(savedOption.cardType ?: "")
        )
        if (savedOption.tokenTxn)
            optionList.add(cardOption)
        return optionList
    }

    /**
     * Credit and debit cards search creditCards or debitCards for a bank code equal to the
     * option's, ignoring case, and the last match wins. Other card types get no charges.
     */
    fun applyCharges(cardOption: SavedCardOption, cardType: CardType) {

        when (cardType) {
            CardType.CC -> {
                CheckoutProState.payuResponse?.creditCards?.forEach {
                    if (it.bankCode.equals(
                            cardOption.bankCode, true
                        )
                    ) {
                        cardOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        cardOption.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.creditCard?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            CardType.DC -> {
                CheckoutProState.payuResponse?.debitCards?.forEach {
                    if (it.bankCode.equals(
                            cardOption.bankCode, true
                        )
                    ) {
                        cardOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        cardOption.gstPercentageValue = CheckoutProState.payuResponse?.taxSpecification?.debitCard?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            else -> {}
        }
    }
}
