// Stand-in, on the test class path only, for Play services' AdvertisingIdClient: the device's
// advertising-id service, which the test host lacks. It answers with the Info a test sets, and
// without one fails as the client does when Google Play services is missing.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

class AdvertisingIdClient {
  class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

  companion object {
    var info: Info? = null

    /**
     * Without info this throws IOException, where Play services' client throws
     * GooglePlayServicesNotAvailableException, and it has no main-thread check, where the client
     * throws IllegalStateException.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info =
        info ?: throw IOException("Google Play services not available")
  }
}
