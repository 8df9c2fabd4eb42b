/*
 * Groups the options of one payment type, with flags for vault origin, the unlock tile and offer
 * validity, and crosses component boundaries as a Parcel. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. Booleans travel as 1 or 0 ints and the type
 * travels by enum name.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

/** A payment mode and the options offered under it. */
class PaymentMode() : Parcelable {
    var type: PaymentType? = null
    /**
     * Out-projected, so a list of any option subclass can be assigned here.
     */
    var optionDetail: ArrayList<out PaymentOption>? = null
    /** The mode comes from the saved options of PayU's vault. */
    var globalVaultPaymentMode: Boolean = false
    /** The title and sub-text the checkout lists the mode with. */
    var name: String? = null
    var l1OptionSubText: String? = null
    /** The tile that offers to unlock the vault's saved options, not a mode to pay with. */
    var unlockOptionsTile: Boolean = false
    /** The user-selected offer applies to this mode. */
    var offerValid: Boolean = false

    private constructor(parcel: Parcel) : this() {
        type = parcel.readSerializable() as PaymentType?
        @Suppress("UNCHECKED_CAST")
        optionDetail = parcel.readArrayList(PaymentOption::class.java.classLoader) as ArrayList<PaymentOption>?
        globalVaultPaymentMode = parcel.readInt() != 0
        name = parcel.readString()
        l1OptionSubText = parcel.readString()
        unlockOptionsTile = parcel.readInt() != 0
        offerValid = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(type)
        // writeList records each element's class name, so subclasses such as UPIOption read back
        // through their own CREATOR rather than as plain PaymentOption.
        dest.writeList(optionDetail)
        dest.writeInt(if (globalVaultPaymentMode) 1 else 0)
        dest.writeString(name)
        dest.writeString(l1OptionSubText)
        dest.writeInt(if (unlockOptionsTile) 1 else 0)
        dest.writeInt(if (offerValid) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { PaymentMode(it) }
    }
}
