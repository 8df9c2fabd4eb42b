/*
 * Checks MainApplication's React Native host under Robolectric: the native modules its packages
 * create, the JS bundle path it reports, the crash handler that reading that path installs, and
 * how far a MainActivity launch gets on the JVM. The host helper calls ReactNativeHost's
 * protected, parameterless methods by reflection. Because invoke dispatches virtually, the
 * application's own overrides run on its real host. The bundle tests first store a path through
 * the hot-update SharedPrefs, because the host answers from there.
 */
package ixdanor.app.com.ixdanor

import androidx.test.core.app.ApplicationProvider
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.rnhotupdate.PrefKeys
import com.rnhotupdate.SharedPrefs
import com.velvovo.UpdateExceptionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class StartTest {
  private val app = ApplicationProvider.getApplicationContext<MainApplication>()

  /** The host's protected members, as React Native calls them. */
  private fun host(name: String): Any? =
      ReactNativeHost::class.java.getDeclaredMethod(name).apply { isAccessible = true }
          .invoke(app.reactNativeHost)

  @Test
  fun hostPackagesCreateTheAppModules() {
    @Suppress("UNCHECKED_CAST")
    val packages = host("getPackages") as List<ReactPackage>
    val context = BridgeReactContext(app)
    // React Native asks a BaseReactPackage (the autolinked MainReactPackage) for modules by name.
    val names = packages.filterNot { it is BaseReactPackage }
        .flatMap { it.createNativeModules(context) }.map { it.name }
    assertTrue(names.containsAll(listOf("ChangeIconModule", "RNDatePickerManager", "ReactNativeModules")))
    // React Native refuses a second module of the same name.
    assertEquals(names.distinct(), names)
  }

  @Test
  fun bundleFileIsTheStoredDownloadElseThePackagedOne() {
    // With nothing stored, the host gives null, which sends React Native to the packaged bundle.
    assertNull(host("getJSBundleFile"))
    // This file is never created, so the host must hand back the stored path without checking that
    // it exists.
    SharedPrefs(app).putString(PrefKeys.lastUpdate, "/data/bundles/2/index.android.bundle")
    assertEquals("/data/bundles/2/index.android.bundle", host("getJSBundleFile"))
  }

  @Test
  fun bundleReadOnEachActivityCreationKeepsOneRollbackHandler() {
    SharedPrefs(app).putString(PrefKeys.lastUpdate, "/data/bundles/2/index.android.bundle")
    host("getJSBundleFile")
    val handler = Thread.getDefaultUncaughtExceptionHandler()
    // A second read, as each new activity makes, must leave the same handler in place and not
    // install another.
    host("getJSBundleFile")
    assertTrue(handler is UpdateExceptionHandler)
    assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
  }

  /**
   * MainActivity is launched as Android does it. React Native's JS runtime (Hermes) is native code
   * that the JVM cannot load: the launch runs through MainApplication's host up to it.
   */
  @Test
  fun launchRunsUpToTheNativeJsRuntime() {
    val error = assertThrows(UnsatisfiedLinkError::class.java) {
      Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    // Both frames must appear, which shows the failure comes from loading Hermes on the path
    // through getReactHost and not from an earlier step of the launch.
    assertTrue(error.stackTrace.any { it.className == "com.facebook.react.runtime.hermes.HermesInstance" })
    assertTrue(error.stackTrace.any { it.className == MainApplication::class.java.name && it.methodName == "getReactHost" })
  }
}
