package com.payu.ui.model.managers

import com.payu.base.models.PaymentMode
import com.payu.base.models.SelectedOfferInfo

/** Narrows payment modes to those an offer applies to. */
object OfferFilterManager {
    /** The modes whose type has an entry in the offer's map; empty for a null list. */
    fun filterPaymentMode(offerInfo: SelectedOfferInfo, paymentModes: ArrayList<PaymentMode>?): ArrayList<PaymentMode> =
        ArrayList(paymentModes.orEmpty().filter { offerInfo.offerMap?.containsKey(it.type?.name) == true })
}
