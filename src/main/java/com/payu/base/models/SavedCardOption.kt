/*
 * Adds card number, BIN info, token details and user credential to PaymentOption, and parcels them
 * after the base fields in the order they are read back.
 */
package com.payu.base.models

import android.os.Parcel

class SavedCardOption : PaymentOption {
    var cardNumber: String = ""
    var cardBinInfo: CardBinInfo? = null
    var cardToken: String? = null
    var tokenTxn: Boolean = false
    var paymentMode: String? = null
    var userCredential: String? = null

    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel) {
        // The elvis keeps cardNumber non-null, as its type requires, even if the parcel holds
        // null.
        cardNumber = parcel.readString() ?: ""
        // Rebuilt through CardBinInfo's CREATOR using its class loader; a null written here reads
        // back as null.
        cardBinInfo = parcel.readParcelable(CardBinInfo::class.java.classLoader)
        cardToken = parcel.readString()
        tokenTxn = parcel.readInt() != 0
        paymentMode = parcel.readString()
        userCredential = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(cardNumber)
        dest.writeParcelable(cardBinInfo, flags)
        dest.writeString(cardToken)
        dest.writeInt(if (tokenTxn) 1 else 0)
        dest.writeString(paymentMode)
        dest.writeString(userCredential)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { SavedCardOption(it) }
    }
}
