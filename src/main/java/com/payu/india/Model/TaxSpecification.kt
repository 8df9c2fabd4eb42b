package com.payu.india.Model

/** The GST percentage per payment mode. */
class TaxSpecification(
    val bnpl: String? = null,
    val wallet: String? = null,
    val creditCard: String? = null,
    val debitCard: String? = null,
    val sodexo: String? = null,
    val netBanking: String? = null,
    val upi: String? = null
)
