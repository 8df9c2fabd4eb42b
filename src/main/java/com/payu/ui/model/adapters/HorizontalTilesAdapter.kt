package com.payu.ui.model.adapters

import com.payu.base.models.PaymentMode

/** Tiles of payment modes, shown side by side (the TPV summary's options). */
class HorizontalTilesAdapter(paymentModes: ArrayList<PaymentMode>) : PaymentModeAdapter(paymentModes)
