package com.payu.india.Model

/** PayU's answer on the merchant's payment options: the banks of each mode and the taxes. */
class PayuResponse(
    private val netBanks: ArrayList<PaymentDetails>? = null,
    private val creditCards: ArrayList<PaymentDetails>? = null,
    private val debitCards: ArrayList<PaymentDetails>? = null,
    private val upi: PaymentDetails? = null,
    private val bnpl: ArrayList<PaymentDetails>? = null,
    private val wallets: ArrayList<PaymentDetails>? = null,
    private val sodexo: ArrayList<PaymentDetails>? = null,
    private val taxSpecification: TaxSpecification? = null,
    private val closedLoopWalletAvailable: Boolean = false,
    private val closedLoopWallet: ClosedLoopWallet? = null,
    private val sodexoAvailable: Boolean = false
) {
    fun v(): ArrayList<PaymentDetails>? = netBanks
    fun i(): ArrayList<PaymentDetails>? = creditCards
    fun k(): ArrayList<PaymentDetails>? = debitCards
    fun G(): PaymentDetails? = upi
    fun a(): ArrayList<PaymentDetails>? = bnpl
    fun f(): ArrayList<PaymentDetails>? = wallets
    fun s(): ArrayList<PaymentDetails>? = sodexo
    fun F(): TaxSpecification? = taxSpecification
    fun Q(): Boolean = closedLoopWalletAvailable
    fun t(): ClosedLoopWallet? = closedLoopWallet
    fun g0(): Boolean = sodexoAvailable
}
