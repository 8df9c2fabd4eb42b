/*
 * Pairs an option with its flow state and parcels them. The flow state crosses as its bare
 * PaymentState, so a wrapper holding a null state reads back as a null wrapper.
 */
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

/** An option to pay with and the flow state it is paid in. */
class PaymentModel() : Parcelable {
    var paymentOption: PaymentOption? = null
    var paymentFlowState: PaymentFlowState? = null

    private constructor(parcel: Parcel) : this() {
        // The option's class name is read first, so its subclass comes back intact.
        paymentOption = parcel.readParcelable(PaymentOption::class.java.classLoader)
        paymentFlowState = (parcel.readSerializable() as PaymentState?)?.let { PaymentFlowState().apply { setPaymentState(it) } }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(paymentOption, flags)
        dest.writeSerializable(paymentFlowState?.getPaymentState())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { PaymentModel(it) }
    }
}
