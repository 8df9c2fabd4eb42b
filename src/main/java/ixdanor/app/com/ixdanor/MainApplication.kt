/*
 * Application entry point that configures the React Native runtime and loads its native code when
 * the process starts. The host below turns on the new architecture and Hermes, disables developer
 * support, and takes its JavaScript bundle location from UpdateBundle.
 */
package ixdanor.app.com.ixdanor

import com.clevertap.react.CleverTapApplication
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.velvovo.UpdateBundle

class MainApplication : CleverTapApplication(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override val isNewArchEnabled: Boolean = true

        override val isHermesEnabled: Boolean = true
        override fun getUseDeveloperSupport(): Boolean = false
        override fun getJSBundleFile(): String? = UpdateBundle.getJSBundleFile(this@MainApplication)

        override fun getPackages(): List<ReactPackage> {
            // Autolinked packages come first, and the app's four own packages are appended to the
            // same list.
            val packages = PackageList(this).packages
            packages.add(ChangeIconPackage())
            packages.add(ExtraModulePackage())
            packages.add(DefaultModulePackage())
            packages.add(ReactModulePackage())
            return packages
        }
        override fun getJSMainModuleName(): String = "index"
      }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    // The parent setup runs before React Native starts.
    super.onCreate()
    // Native libraries must be initialised before load() starts the new-architecture entry point,
    // so this order matters.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    load()
  }
}
