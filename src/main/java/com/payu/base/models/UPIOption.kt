/*
 * Adds VPA, app package, category and app name to PaymentOption, parcelled as four strings after
 * the base fields.
 */
package com.payu.base.models

import android.os.Parcel

class UPIOption : PaymentOption {
    var vpa: String? = null
    /** The package of the UPI app an intent payment opens. */
    var packageName: String? = null
    /** "INTENT" for a payment through a UPI app (named appName), else collect. */
    var category: String? = null
    var appName: String? = null

    constructor() : super()
    private constructor(parcel: Parcel) : super(parcel) {
        // The four strings must be read in the order writeToParcel writes them. All are strings,
        // so a swap would silently put a package name into vpa.
        vpa = parcel.readString()
        packageName = parcel.readString()
        category = parcel.readString()
        appName = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(vpa)
        dest.writeString(packageName)
        dest.writeString(category)
        dest.writeString(appName)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { UPIOption(it) }
    }
}
