/*
 * Shows a dialog whose only content is a padded TextView. It holds the applied-offer message and,
 * on a second line, the title of the first entry in the selected offer's map.
 */
package com.payu.ui.view.customViews

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.payu.base.models.InternalConfig
import com.payu.ui.StringIds

/** Tells the user that the offer in force applies, with its title. */
class OfferDialog(context: Context) : Dialog(context) {
    init {
        setContentView(TextView(context).apply {
            setPadding(48, 48, 48, 48)
            // listOfNotNull drops a missing title, so the dialog then shows only the message, with
            // no trailing newline.
            text = listOfNotNull(
                context.getString(StringIds.payu_offer_applied),
                InternalConfig.selectedOfferInfo?.offerMap?.values?.firstOrNull()?.title
            ).joinToString("\n")
        })
    }
}
