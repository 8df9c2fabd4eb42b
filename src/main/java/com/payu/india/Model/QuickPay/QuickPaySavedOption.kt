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
    /** The payment mode: "cc", "dc", "nb", "upi", "bnpl", "cashcard". */
    val paymentMode: String = "",
    /** The position among the saved options, as a number. */
    val priority: String = "0",
    val tokenTxn: Boolean = false,
    val userCredential: String? = null,
    /** The card type code ("CC" or "DC"). */
    val cardType: String? = null
)
