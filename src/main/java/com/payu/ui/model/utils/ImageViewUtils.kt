/*
 * A single helper that picks an ImageView's image source from ImageDetails, preferring a bitmap
 * over a drawable resource.
 */
package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {

    /** Shows the bitmap of imageDetails, else its drawable; with neither the view is left as is. */
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        when {
            imageDetails?.image != null -> imageView?.setImageBitmap(imageDetails.image)
            // A null imageView makes both branches no-ops.
            imageDetails?.imageDrawable != null -> imageView?.setImageResource(imageDetails.imageDrawable)
        }
    }
}
