package com.payu.base.models

import android.graphics.Bitmap

/** An image to show: a fetched bitmap, else a drawable resource id. */
class ImageDetails(val image: Bitmap? = null, val imageDrawable: Int? = null)
