/*
 * Adds balance-fetch status, balance and load amount to PaymentOption, parcelled after the base
 * fields.
 */
package com.payu.base.models

import android.os.Parcel

/** A Sodexo meal card or a closed-loop wallet: an option whose balance is fetched. */
class SodexoCardOption : PaymentOption {
    /** Where the balance fetch stands; -1 until it is fetched. */
    var fetchedStatus: Int = 0
    /** The card's balance, and the amount to load onto it before paying (load and pay). */
    var balance: String? = null
    var loadAmount: String? = null

    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel) {
        // Read in write order: the status int, then balance, then load amount.
        fetchedStatus = parcel.readInt()
        balance = parcel.readString()
        loadAmount = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written as a raw int, so any status value, including -1, survives the round trip
        // unchanged.
        dest.writeInt(fetchedStatus)
        dest.writeString(balance)
        dest.writeString(loadAmount)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { SodexoCardOption(it) }
    }
}
