/*
 * Turns one saved BNPL option into a list holding at most one BnplOption. The saved bank code must
 * match a BnplOption among the BNPL options cached in CheckoutProState. Matching options get a
 * shortened bank name, fields copied from the saved option, and charges added by
 * PaymentModeConverter.applyCharges.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.BnplOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.checkoutpro.utils.PaymentParamUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object BnplConverter {

    fun convertBnpl(savedOption: QuickPaySavedOption): ArrayList<PaymentOption> {

        val nbOption = BnplOption()
        val optionList = ArrayList<PaymentOption>()

        val nbOptionList = CheckoutProState.paymentOptionsByType[PaymentType.BNPL]

        // An empty list comes back when no BNPL map is cached, or when the code has no entry or
        // maps to an option that is not a BnplOption.
        if (nbOptionList != null) {
            val fetchedNbOption =
                nbOptionList[savedOption.bankCode]
            if (fetchedNbOption is BnplOption) {
                // "X-Y" gives bankName "X". Any other shape, including null, keeps bankName as it is.
                val nbTokenName = savedOption.bankName?.split("-")
                if (nbTokenName == null || nbTokenName.size != 2)
                    nbOption.bankName = savedOption.bankName
                else
                    nbOption.bankName = nbTokenName[0]

                // bankDown copies isBankUp as it is, and phoneNumber takes the saved option's
                // subText.
                nbOption.bankDown = savedOption.isBankUp
                nbOption.paymentType = PaymentType.BNPL
                nbOption.phoneNumber = savedOption.subText
                nbOption.otherParams = PaymentParamUtils.createOtherParams(
                    "bankcode",
                    savedOption.bankCode
                )
                PaymentModeConverter.applyCharges(nbOption, PaymentType.BNPL)
                optionList.add(nbOption)
            }
        }
        return optionList
    }
}
