package com.payu.india.Model

/** The UPI eligibility PayU reports, as a PaymentState name. */
class Upi(val status: String? = null)
