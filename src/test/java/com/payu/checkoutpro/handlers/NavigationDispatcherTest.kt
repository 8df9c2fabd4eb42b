/*
 * Checks NavigationDispatcher's two-thread hand-off. The resolver passed to navigate runs on the
 * handler's looper thread, and its result, a fragment or null, reaches the listener on the main
 * thread. The background looper's thread must then end. A reused dispatcher must deliver every
 * navigation.
 */
package com.payu.checkoutpro.handlers

import android.os.Looper
import androidx.fragment.app.Fragment
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NavigationDispatcherTest {
  /** Navigates to what resolver returns; gives the delivery and the threads of both steps. */
  private fun navigate(resolved: Fragment?): List<Any?> {
    val got = mutableListOf<Any?>()
    var resolvedOn: Thread? = null
    // The listener appends what it received and then its own thread, so the returned list reads:
    // delivery, delivery thread, resolver thread.
    val dispatcher = NavigationDispatcher { got += it; got += Thread.currentThread() }
    dispatcher.navigate { resolvedOn = Thread.currentThread(); resolved }
    // The thread is captured before idling because the test then waits for it to end and checks
    // that it has.
    val background = dispatcher.navigationHandler.looper.thread
    // Idling the background looper runs the resolver first; idling the main looper then runs the
    // delivery.
    shadowOf(dispatcher.navigationHandler.looper).idle()
    shadowOf(Looper.getMainLooper()).idle()
    background.join(5000)
    assertFalse(background.isAlive)
    return got + resolvedOn
  }

  @Test
  fun resolvedFragmentOrNullReachesTheListenerOnTheMainThreadAndTheLooperQuits() {
    val fragment = Fragment()
    val main = Looper.getMainLooper().thread
    val (delivered, deliveredOn, resolvedOn) = navigate(fragment)
    assertEquals(listOf(fragment, main), listOf(delivered, deliveredOn))
    assertNotEquals(main, resolvedOn)
    assertEquals(listOf(null, main), navigate(null).take(2))
  }

  @Test
  fun aSecondNavigationIsDeliveredToo() {
    val got = mutableListOf<Any?>()
    val dispatcher = NavigationDispatcher { got += it }
    val fragments = listOf(Fragment(), Fragment())
    for (fragment in fragments) {
      dispatcher.navigate { fragment }
      shadowOf(dispatcher.navigationHandler.looper).idle()
      shadowOf(Looper.getMainLooper()).idle()
    }
    assertEquals(fragments, got)
  }
}
