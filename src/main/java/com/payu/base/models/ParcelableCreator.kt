/*
 * Builds a Parcelable.Creator from a constructor lambda. crossinline lets the lambda run inside
 * the anonymous object, and newArray returns a null-filled array of the requested size.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

/** The CREATOR of a Parcelable model that reads itself through its Parcel constructor. */
internal inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
