package com.payu.india.Model.QuickPay

/** A payment option the user saved in PayU's vault (quick pay). */
class QuickPaySavedOption(
    val bankCode: String = "",
    /** For cards "bank-card number", for UPI "app-handle". */
    val bankName: String? = null,
    val isBankUp: Boolean = true,
    /** The option's detail line: the card token, the VPA, the masked account. */
    val subText: String? = null,
    val phoneNumber: String? = null,
    private val paymentMode: String = "",
    private val priority: String = "0",
    private val tokenTxn: Boolean = false,
    private val userCredential: String? = null,
    private val cardType: String? = null
) {
    /** The payment mode: "cc", "dc", "nb", "upi", "bnpl", "cashcard". */
    fun A(): String = paymentMode

    /** The position among the saved options, as a number. */
    fun n(): String = priority

    fun I(): Boolean = tokenTxn

    fun G(): String? = userCredential

    /** The card type code ("CC" or "DC"). */
    fun a(): String? = cardType
}
