package ixdanor.app.com.ixdanor

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "YesMadam"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

    /**
     * Nothing is restored from saved state, so after recreation the screen is rebuilt from scratch
     * by JS.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved instance state is deliberately not passed on
        super.onCreate(null)
    }

    /**
     * setIntent makes getIntent return this newest intent instead of the one that launched the
     * activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Always set the intent for React Native to handle
        setIntent(intent)

        // Forward the new intent's extras to CleverTap on Android 12 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val cleverTap = CleverTapAPI.getDefaultInstance(applicationContext)
            // Skipped when the instance is null.
            cleverTap?.pushNotificationClickedEvent(intent.extras)
        }
    }

}
