/*
 * Checks the crash handler that UpdateBundle.getJSBundleFile installs when it hands out a
 * downloaded JS bundle. The handler is fetched after that call, and it wraps a recorder installed
 * as the default handler just before. A crash soon after start rolls lastUpdate back to
 * prevUpdate, or to empty, and restarts the process through ProcessPhoenix. A crash after the main
 * clock has moved on goes to the recorder with the bundle kept. A crash is raised on the main
 * thread, or on a new thread with no looper.
 */
package com.velvovo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.processphoenix.ProcessPhoenix
import com.rnhotupdate.PrefKeys
import com.rnhotupdate.SharedPrefs
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.concurrent.thread

@RunWith(AppTestRunner::class)
class UpdateExceptionHandlerTest {
  /**
   * Robolectric gives each test a fresh application, so these prefs start empty in every test.
   */
  private val app = ApplicationProvider.getApplicationContext<Application>()
  private val prefs = SharedPrefs(app)
  /**
   * Captured when the test is built so restore can put the process-wide default back; crash
   * replaces it.
   */
  private val previous = Thread.getDefaultUncaughtExceptionHandler()
  private var passedOn: Throwable? = null

  @After
  fun restore() = Thread.setDefaultUncaughtExceptionHandler(previous)

  /**
   * Starts with a downloaded bundle, as the host does, and crashes [afterMs] later: on the main
   * thread, whose looper a crash there has ended (the test runs it no more), or on a new thread
   * without a looper.
   */
  private fun crash(lastUpdate: String, prevUpdate: String, afterMs: Long = 0, offMain: Boolean = false): RuntimeException {
    // The recorder must be the default before getJSBundleFile runs, so that the installed handler
    // passes later crashes to it.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
    prefs.putString(PrefKeys.lastUpdate, lastUpdate)
    prefs.putString(PrefKeys.prevUpdate, prevUpdate)
    // The current bundle is handed out even when its file is missing, as the checker test relies
    // on.
    assertEquals(lastUpdate, UpdateBundle.getJSBundleFile(app))
    // Moves the main clock on to separate early crashes (0 ms) from later ones (2000 ms).
    ShadowLooper.idleMainLooper(afterMs, MILLISECONDS)
    val error = RuntimeException("boom")
    val handler = Thread.getDefaultUncaughtExceptionHandler()!!
    // join waits until the handler has returned on a thread that has no looper.
    if (offMain) thread { handler.uncaughtException(Thread.currentThread(), error) }.join()
    else handler.uncaughtException(Thread.currentThread(), error)
    return error
  }

  private fun bundle(name: String) = File(app.filesDir, name).apply { writeText("js") }.path

  @Test
  fun earlyCrashRestoresThePreviousBundleAndRestarts() {
    val previousBundle = bundle("v1.bundle")
    crash(bundle("v2.bundle"), previousBundle)
    assertEquals(previousBundle, prefs.getString(PrefKeys.lastUpdate))
    // After a rollback, no previous bundle is left to fall back to.
    assertEquals("", prefs.getString(PrefKeys.prevUpdate))
    // An early crash is handled here and never reaches the previous handler.
    assertNull(passedOn)
    // Polls up to 50 times, 100 ms apart, because the restart activity is not started before the
    // handler returns.
    val restart = (1..50).firstNotNullOfOrNull { Thread.sleep(100); shadowOf(app).nextStartedActivity }
    assertEquals(ProcessPhoenix::class.java.name, restart!!.component!!.className)
  }

  @Test
  fun earlyCrashOnAThreadWithoutALooperRestartsToo() {
    crash(bundle("v2.bundle"), "", offMain = true)
    assertNotNull((1..50).firstNotNullOfOrNull { Thread.sleep(100); shadowOf(app).nextStartedActivity })
  }

  @Test
  fun earlyCrashWithoutAPreviousBundleClearsTheCurrentOne() {
    crash(bundle("v2.bundle"), "")
    assertEquals("", prefs.getString(PrefKeys.lastUpdate))
  }

  @Test
  fun earlyCrashClearsTheCurrentBundleWhenTheCheckerRefuses() {
    // A previous bundle exists, but the current path names a file never written, and the result is
    // an empty lastUpdate rather than the previous path.
    crash(File(app.filesDir, "missing.bundle").path, bundle("v1.bundle"))
    assertEquals("", prefs.getString(PrefKeys.lastUpdate))
  }

  @Test
  fun laterCrashGoesToThePreviousHandler() {
    val current = bundle("v2.bundle")
    // At 2000 ms the crash is passed on unchanged and the current bundle is kept.
    val error = crash(current, bundle("v1.bundle"), afterMs = 2000)
    assertSame(error, passedOn)
    assertEquals(current, prefs.getString(PrefKeys.lastUpdate))
  }
}
