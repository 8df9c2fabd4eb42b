package com.payu.india.Model

/** PayU's answer on the merchant's payment options: the banks of each mode and the taxes. */
class PayuResponse(
    val netBanks: ArrayList<PaymentDetails>? = null,
    val creditCards: ArrayList<PaymentDetails>? = null,
    val debitCards: ArrayList<PaymentDetails>? = null,
    val upi: PaymentDetails? = null,
    val bnpl: ArrayList<PaymentDetails>? = null,
    val wallets: ArrayList<PaymentDetails>? = null,
    val sodexo: ArrayList<PaymentDetails>? = null,
    val taxSpecification: TaxSpecification? = null,
    val closedLoopWalletAvailable: Boolean = false,
    val closedLoopWallet: ClosedLoopWallet? = null,
    val sodexoAvailable: Boolean = false
)
