package ixdanor.app.com.ixdanor

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * The module (ChangeIconModule) is used in RN to switch out the icon after backgrounding.
 */
class ChangeIconModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener {
  companion object {
    private const val PREFS_FILE = "settings"
    private const val KEY_CURRENT = "current"
    private const val KEY_PENDING = "pending"

    /**
     * Disables the old alias before enabling the new one. DONT_KILL_APP keeps the running process
     * alive through the change. Any exception returns false, and the caller then leaves both
     * stored values untouched.
     */
    private fun switchComponents(context: Context, disableName: String?, enableName: String): Boolean {
      val packageName = context.packageName
      val packageManager = context.packageManager

      Log.d("SWITCH_ICON2", "Disabling $disableName, enabling $enableName")

      try {
        // Disable current alias
        packageManager.setComponentEnabledSetting(
          ComponentName(packageName, "$packageName.$disableName"),
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
          PackageManager.DONT_KILL_APP
        )

        // Enable target alias
        packageManager.setComponentEnabledSetting(
          ComponentName(packageName, "$packageName.$enableName"),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
          PackageManager.DONT_KILL_APP
        )
        return true
      } catch (e: Exception) {
        Log.e("SWITCH_ICON", "Error switching icon", e)
        return false
      }
    }

    /**
     * Runs on every pause. With no stored current alias, MainActivity is assumed. The pending
     * alias is cleared only after a successful switch, so a failed switch is retried on the next
     * pause.
     */
    fun checkAndSwitchIcon(context: Context) {
      val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

      val defaultCurrent = appVariantToAlias[IconVariant.ORIGINAL]
      val current = prefs.getString(KEY_CURRENT, defaultCurrent)
      val pending = prefs.getString(KEY_PENDING, null)

      // A blank pending value, or one equal to current, changes nothing and the pending entry
      // stays stored.
      if (!pending.isNullOrBlank() && current != pending) {
        val success = switchComponents(context, current, pending)
        if (success) {
          // Current and pending are written in one edit, so they cannot drift apart.
          val editor = prefs.edit()
          editor.putString(KEY_CURRENT, pending)
          editor.remove(KEY_PENDING)
          editor.apply()
          Log.d("SWITCH_ICON", "Icon switch completed: $current ➡ $pending")
        } else {
          Log.e("SWITCH_ICON", "Failed to switch icon from $current to $pending")
        }
      } else {
        Log.d("SWITCH_ICON", "No icon switch needed (pending = $pending, current = $current)")
      }
    }

    // create a map of app variants to alias (name for each activity)
    private val appVariantToAlias = mapOf(
      IconVariant.ORIGINAL to "MainActivity",
      IconVariant.PRIMARY to "PrimaryIconActivity",
      IconVariant.SECONDARY to "SecondaryIconActivity",
      IconVariant.TERTIARY to "TertiaryIconActivity",
    )
  }

  /**
   * This function handles a lifecycle callback from the React host. It is called
   * when the user backgrounds the application.
   *
   * This method handles the icon switching logic.
   */
  override fun onHostPause() {
    Log.d("SWITCH_ICON", "App is backgrounded - checking icon switch...")
    // The switch is applied here rather than in setIcon, so it only happens while the app is in
    // the background.
    checkAndSwitchIcon(reactContext)
  }
  override fun onHostDestroy() {}
  override fun onHostResume() {}
  init {
    // Without this registration, onHostPause never fires and pending icons are never applied.
    reactContext.addLifecycleEventListener(this)
  }

  private val prefs by lazy {
    // Same file as PREFS_FILE, so checkAndSwitchIcon reads what setIcon writes here.
    reactContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
  }

  override fun getName() = "ChangeIconModule"

  /**
   * The constant names must match the uppercased strings from JS.
   */
  private enum class IconVariant{ ORIGINAL, PRIMARY, SECONDARY, TERTIARY }

  /**
   * A function that can be called in JS from React Native. This function is called using
   * NativeModules.ChangeIconModule.setIcon(ICON_VARIANT)
   *
   * @param variantName: OneOf("ORIGINAL", "PRIMARY", "SECONDARY", "TERTIARY")
   * @param promise: The return value. Returns a boolean to see if it was set correctly
   */
  @ReactMethod
  fun setIcon(variantName: String?, promise: Promise) {
    // fall back to 'ORIGINAL' if the variant is null or blank
    val key = variantName?.uppercase()?.takeUnless { it.isBlank() } ?: "ORIGINAL"

    // get the enum variant. Return false if it fails (what tf would you pass in)
    val variant = try { IconVariant.valueOf(key) } catch (e: IllegalArgumentException) {
      promise.resolve(false); return
    }

    // process the variant -> alias string
    val newAlias = appVariantToAlias[variant] ?: run {
      promise.resolve(false); return
    }

    // store the alias as pending; it is applied when the app is backgrounded
    prefs.edit().putString(KEY_PENDING, newAlias).apply()
    Log.d("SWITCH_ICON", "Icon switch requested: $newAlias (pending)")
    // True means the request was stored, not that the icon has changed yet.
    promise.resolve(true)
  }
}
