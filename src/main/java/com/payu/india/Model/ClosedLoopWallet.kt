package com.payu.india.Model

/** The merchant's closed-loop wallet. */
class ClosedLoopWallet(val walletIdentifier: String? = null)
