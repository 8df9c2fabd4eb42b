/*
 * Keeps the form's inputs as plain fields, updated by the fragment's change, focus and sheet
 * callbacks, and publishes each field's stroke, error and visibility through LiveData.
 * validateForm recomputes the pay button after an IFSC answer or a sheet choice. refresh closes
 * whichever sheet is open and marks its field. submitDetails copies the entered values into the
 * payment option's otherParams and hands the model to the API layer. siEnabled, read once when the
 * model is built, decides whether a verification mode is required.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.ui.ColorIds
import com.payu.ui.DrawableRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * The state and checks of NetBankingDetailsFragment's bank account form. Stroke values are the
 * configured primary colour (a String) or a colour resource id (an Int).
 */
class NetBankingViewModel(
    // The fragment reads `application`; AndroidViewModel's own getter is generic, which Kotlin does
    // not turn into a property, so this one is given another JVM name.
    @get:JvmName("getApp") val application: Application,
    private val paymentModel: PaymentModel?
) : AndroidViewModel(application) {

    val bankImageDetails = MutableLiveData<ImageDetails>()
    val showKeyboard = MutableLiveData<Boolean>()
    val accountNumberStroke = MutableLiveData<Any?>()
    val accountHolderStroke = MutableLiveData<Any?>()
    val ifscStroke = MutableLiveData<Any?>()
    val accountTypeStroke = MutableLiveData<Any?>()
    val verificationModeStroke = MutableLiveData<Any?>()
    val accountTypeSheet = MutableLiveData<Int>()
    val verificationModeSheet = MutableLiveData<Int>()
    val dismissSheet = MutableLiveData<Boolean>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val consentVisible = MutableLiveData<Boolean>()
    val accountNumberError = MutableLiveData<Boolean>()
    val progressBarVisible = MutableLiveData<Boolean>()
    val ifscError = MutableLiveData<String?>()
    val ifscHint = MutableLiveData<String?>()
    val accountNumberLabel = MutableLiveData<String>()
    val siSummary = MutableLiveData<String?>()
    val verificationModeText = MutableLiveData<String?>()
    /** Shows the mode-of-verification group, which only an SI mandate asks for. */
    val accountTypeGroupVisible = MutableLiveData<Boolean>()

    /** The mode of verification: "NET_BANKING" or "DEBIT_CARD". */
    var selectedAccount: String? = null
    var ifscValid = false
    /**
     * Read once when the model is built; a later change in SI state does not reach this model.
     */
    val siEnabled = Utils.isSiTxn()

    /**
     * Latest input values, kept so that validateForm can judge the whole form from any callback.
     */
    private var accountNumber: String? = null
    private var accountHolder: String? = null
    private var accountTypeName: String? = null
    /** Set while the account type sheet is open: the keyboard comes back when it closes. */
    private var accountNumberFocus = false
    /** Set while the mode-of-verification sheet is open. */
    private var sheetOpen = false

    init {
        // The placeholder stays until an observer or another setter replaces bankImageDetails;
        // nothing here loads a bank image.
        bankImageDetails.value = ImageDetails(imageDrawable = DrawableRes.payu_bank_placeholder)
        accountNumberLabel.value = application.getString(
            StringIds.payu_account_number_label, paymentModel?.paymentOption?.bankName ?: ""
        )
        accountTypeGroupVisible.value = siEnabled
        consentVisible.value = siEnabled
        Utils.getSiSummaryTitle(application)?.let { siSummary.value = it }
    }

    /**
     * An empty or missing configured colour falls back to the primary colour resource, so
     * observers must handle both a String and an Int.
     */
    private fun primaryStroke(): Any =
        SdkUiInitializer.apiLayer?.config?.primaryColor.takeUnless { it.isNullOrEmpty() }
            ?: ColorIds.one_payu_colorPrimary

    private fun blurStroke(valid: Boolean): Any =
        if (valid) ColorIds.payu_color_338f9dbd else ColorIds.payu_color_de350b

    /**
     * Only length is checked, not digits: e.g. "12345678" fails, "123456789" passes, and a null
     * number counts as length 0.
     */
    private fun accountNumberValid() = (accountNumber?.length ?: 0) >= ACCOUNT_NUMBER_MIN_LENGTH

    /** The error shows once the field is left with a number that is too short. */
    fun onAccountNumberChanged(text: String?, hasFocus: Boolean) {
        accountNumber = text
        // A focused field never shows the error, even when the number is too short.
        val error = !hasFocus && !accountNumberValid()
        accountNumberError.value = error
        // Focus gives the primary stroke; otherwise the stroke follows validity.
        accountNumberStroke.value = if (hasFocus) primaryStroke() else blurStroke(!error)
    }

    fun setFocusState(hasFocus: Boolean) {
        showKeyboard.value = hasFocus
        // Losing focus leaves the stroke as onAccountNumberChanged last set it.
        if (hasFocus) accountNumberStroke.value = primaryStroke()
    }

    fun onAccountHolderChanged(text: String?) {
        // Does not call validateForm; the pay button catches up at the next IFSC answer or sheet
        // choice.
        accountHolder = text
    }

    /**
     * A full-length code of the IFSC form (4 letters, 0, 6 letters or digits) is looked up through
     * the API layer; it answers the bank's name, shown as the hint, or null for an unknown code.
     */
    fun onIfscChanged(text: String) {
        // Every edit cancels the previous approval first, so an edited code cannot keep an earlier
        // code's approval.
        ifscValid = false
        ifscError.value = null
        // E.g. "ABCD0123456" is looked up, but a lower-case code or a 10-character one returns
        // here with ifscValid false and no lookup.
        if (!IFSC_FORM.matches(text)) return
        progressBarVisible.value = true
        SdkUiInitializer.apiLayer?.fetchIFSCDetails(text) { bankName ->
            progressBarVisible.value = false
            // Only a returned bank name approves the code.
            ifscValid = bankName != null
            if (bankName != null) {
                ifscHint.value = bankName
            } else {
                ifscError.value = application.getString(StringIds.payu_invalid_ifsc_code)
                ifscStroke.value = ColorIds.payu_color_de350b
            }
            // The pay button is recomputed only once an answer arrives.
            validateForm()
        }
    }

    fun setAccountNumberFocus(focus: Boolean) {
        accountNumberFocus = focus
    }

    fun setSheetOpen(open: Boolean) {
        sheetOpen = open
    }

    fun selectAccountTypeName(name: String?) {
        accountTypeName = name
    }

    fun selectPaymentType(type: String) {
        // Stored before refresh, so the verification field is judged on the new choice.
        selectedAccount = type
        verificationModeText.value = application.getString(
            if (type == "NET_BANKING") StringIds.payu_net_banking else StringIds.payu_debit_card
        )
        refresh()
    }

    /** Closes the open sheet and marks its field by whether it holds a choice. */
    fun refresh() {
        dismissSheet.value = true
        // sheetOpen picks which field is marked: e.g. with it false and no account type chosen,
        // the account type field turns to the error colour.
        if (sheetOpen) verificationModeStroke.value = blurStroke(!selectedAccount.isNullOrEmpty())
        else accountTypeStroke.value = blurStroke(!accountTypeName.isNullOrEmpty())
        // The keyboard comes back only if the account number had focus when the sheet opened.
        showKeyboard.value = accountNumberFocus
        validateForm()
    }

    fun validateForm() {
        // E.g. a 10-digit number, a non-blank holder, an approved IFSC and an account type enable
        // pay without SI; with SI a verification mode is also needed.
        payButtonEnabled.value = accountNumberValid() && !accountHolder.isNullOrBlank() && ifscValid &&
            !accountTypeName.isNullOrEmpty() && (!siEnabled || !selectedAccount.isNullOrEmpty())
    }

    /** The details go with the payment option's other params to the API layer, which pays. */
    fun submitDetails(
        accountHolderName: String,
        accountNumber: String,
        ifscCode: String,
        accountType: String?
    ) {
        val model = paymentModel ?: return
        val option = model.paymentOption ?: return
        @Suppress("UNCHECKED_CAST")
        val params = option.otherParams as? HashMap<String, Any?> ?: HashMap()
        params["beneficiaryName"] = accountHolderName
        params["beneficiaryAccountNumber"] = accountNumber
        params["ifscCode"] = ifscCode
        params["beneficiaryAccountType"] = accountType
        // Null when no verification mode was picked, as outside SI.
        params["verificationMode"] = selectedAccount
        // Assigned back because a fresh map may have been created above.
        option.otherParams = params
        SdkUiInitializer.apiLayer?.updatePaymentState(model, ViewUtils.getToolbar(application, option.additionalCharge))
    }

    companion object {
        const val ACCOUNT_NUMBER_MIN_LENGTH = 9
        /**
         * matches() needs the whole string to fit, so a code with surrounding spaces fails.
         */
        private val IFSC_FORM = Regex("[A-Z]{4}0[A-Z0-9]{6}")
    }
}
