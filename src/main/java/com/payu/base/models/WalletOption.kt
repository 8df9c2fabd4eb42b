/*
 * Adds one string, the wallet app's version, to PaymentOption and parcels it after the base
 * fields.
 */
package com.payu.base.models

import android.os.Parcel

class WalletOption : PaymentOption {
    /** The installed version of the wallet's app, when the payment needs it. */
    var pgAppVersion: String? = null

    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel) {
        pgAppVersion = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Follows the super call to match the Parcel constructor, which reads the base fields
        // first.
        super.writeToParcel(dest, flags)
        dest.writeString(pgAppVersion)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { WalletOption(it) }
    }
}
