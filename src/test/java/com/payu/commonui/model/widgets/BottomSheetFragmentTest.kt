/*
 * Robolectric tests for a bottom sheet fragment that inflates the layout given in its "layoutId"
 * argument and reports its creation and its close to a listener. When the listener field is set,
 * that listener gets both callbacks. When the field is null, the hosting activity gets them
 * instead, because it forwards the listener interface to its own Calls. show sets the arguments
 * and the listener before showing the sheet, then drains the main looper so the dialog exists when
 * the test reads it.
 */
package com.payu.commonui.model.widgets

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class BottomSheetFragmentTest {
  /**
   * Records each callback as a string, so tests can compare the whole sequence in order. "created
   * true" means the inflated view's id was text1, the id used by the platform simple_list_item_1
   * layout.
   */
  class Calls : BottomSheetFragment.BottomSheetListener {
    val calls = mutableListOf<String>()
    override fun onSheetCreated(view: View, sheetFragment: BottomSheetFragment) {
      calls += "created ${view.id == android.R.id.text1}"
    }
    override fun handleBottomSheetClose() {
      calls += "closed"
    }
  }

  class Host(val listener: Calls = Calls()) : AppCompatActivity(), BottomSheetFragment.BottomSheetListener by listener

  private val hostActivity = Robolectric.buildActivity(Host::class.java).setup().get()
  private val hostCalls = hostActivity.listener.calls

  private fun show(listener: Calls?) = BottomSheetFragment().apply {
    arguments = Bundle().apply { putInt("layoutId", android.R.layout.simple_list_item_1) }
    this.listener = listener
    show(hostActivity.supportFragmentManager, "sheet")
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun fieldListenerGetsTheSheetAndItsCloseAndOutsideTouchKeepsIt() {
    val listener = Calls()
    val dialog = show(listener).dialog as BottomSheetDialog
    assertEquals(listOf("created true"), listener.calls)
    assertFalse(dialog.behavior.isDraggable)

    // A click outside the sheet leaves the dialog showing. The back press below is what closes it
    // and adds a single "closed".
    dialog.findViewById<View>(com.google.android.material.R.id.touch_outside)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(dialog.isShowing)

    dialog.onBackPressed()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("created true", "closed"), listener.calls)
    assertEquals(emptyList<String>(), hostCalls)
  }

  @Test
  fun hostIsTheListenerWhenTheFieldIsEmpty() {
    show(null)
    assertEquals(listOf("created true"), hostCalls)
  }
}
