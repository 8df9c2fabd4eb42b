package com.payu.india.Model

/** The GST percentage per payment mode. */
class TaxSpecification(
    private val bnpl: String? = null,
    private val wallet: String? = null,
    private val creditCard: String? = null,
    private val debitCard: String? = null,
    private val sodexo: String? = null,
    private val netBanking: String? = null,
    private val upi: String? = null
) {
    fun a(): String? = bnpl
    fun d(): String? = wallet
    fun e(): String? = creditCard
    fun g(): String? = debitCard
    fun j(): String? = sodexo
    fun k(): String? = netBanking
    fun m(): String? = upi
}
