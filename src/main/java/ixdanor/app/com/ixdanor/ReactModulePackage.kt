/*
 * Supplies one ReactNativeModules instance per call, built on the given React application context,
 * and no view managers, so the package adds native methods but no native views.
 */
package ixdanor.app.com.ixdanor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers ReactNativeModules with React Native.
 */
class ReactModulePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(ReactNativeModules(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
