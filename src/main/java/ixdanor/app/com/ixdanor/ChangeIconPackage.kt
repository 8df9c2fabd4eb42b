/*
 * Exposes one native module to React Native, a new ChangeIconModule built on the given context at
 * each call, and no view managers.
 */
package ixdanor.app.com.ixdanor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers ChangeIconModule with React Native.
 */
class ChangeIconPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(ChangeIconModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
