/*
 * Holds a card's type, network and BIN string, and writes them to a Parcel.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

class CardBinInfo() : Parcelable {
    var cardType: CardType? = null
    var cardScheme: CardScheme? = null
    var binNumber: String? = null

    /**
     * Reads in the same order writeToParcel writes: type, scheme, BIN. Changing one order without
     * the other mixes up the fields.
     */
    private constructor(parcel: Parcel) : this() {
        cardType = parcel.readSerializable() as CardType?
        cardScheme = parcel.readSerializable() as CardScheme?
        binNumber = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(cardType)
        dest.writeSerializable(cardScheme)
        dest.writeString(binNumber)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { CardBinInfo(it) }
    }
}
