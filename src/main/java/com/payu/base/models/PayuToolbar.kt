package com.payu.base.models

/** What the payment screens' toolbar shows: the amount to pay. */
class PayuToolbar(var amount: String? = null)
