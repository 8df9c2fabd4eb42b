/*
 * A payment option with no fields of its own, so all its parcelling is inherited from
 * PaymentOption.
 */
package com.payu.base.models

import android.os.Parcel

/** A buy-now-pay-later option. */
class BnplOption : PaymentOption {
    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { BnplOption(it) }
    }
}
