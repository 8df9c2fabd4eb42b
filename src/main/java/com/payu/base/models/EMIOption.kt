/*
 * Adds one flag to PaymentOption and parcels it after the inherited fields, as 1 or 0.
 */
package com.payu.base.models

import android.os.Parcel

/**
 * An EMI option: a kind of EMI (its banks in optionList) or a bank (isBankOption), which is paid
 * with.
 */
class EMIOption : PaymentOption {
    var isBankOption: Boolean = false

    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel) {
        isBankOption = parcel.readInt() != 0
    }

    /**
     * The super call must come first, because the Parcel constructor reads the base fields before
     * the flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (isBankOption) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { EMIOption(it) }
    }
}
