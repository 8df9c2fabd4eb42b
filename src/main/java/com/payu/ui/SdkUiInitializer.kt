/*
 * Holds the API layer that payments go through; while it is null, the bank list's pay step does
 * nothing.
 */
package com.payu.ui

import com.payu.base.models.BaseApiLayer

/** The checkout screens' link to the API layer that PayU's caller hands in before it starts them. */
object SdkUiInitializer {
    @JvmStatic
    var apiLayer: BaseApiLayer? = null
}
