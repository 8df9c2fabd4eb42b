/*
 * Returns fresh empty lists for both native modules and view managers, so listing it adds nothing
 * to the React Native bridge.
 */
package ixdanor.app.com.ixdanor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Listed by MainApplication's host; none of the app's modules belongs to it, so it creates none.
 */
class DefaultModulePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
