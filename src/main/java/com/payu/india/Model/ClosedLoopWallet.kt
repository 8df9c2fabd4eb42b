package com.payu.india.Model

/** The merchant's closed-loop wallet. */
class ClosedLoopWallet(private val walletIdentifier: String? = null) {
    fun h(): String? = walletIdentifier
}
