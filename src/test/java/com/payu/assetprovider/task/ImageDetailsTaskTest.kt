/*
 * Runs an ImageDetailsTask against a local HTTP server that serves a 3 by 2 PNG. The work must run
 * off the main thread, and the decoded size must come back through the task's future. The task
 * must reach FINISHED only after the main looper is idled, and a second execute must throw. The
 * server must see one request, and the task's executor must shut down.
 */
package com.payu.assetprovider.task

import android.os.Looper
import com.payu.assetprovider.task.base.BaseAsyncTask
import com.payu.base.models.ImageDetails
import com.sun.net.httpserver.HttpServer
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(AppTestRunner::class)
class ImageDetailsTaskTest {
  @Test
  fun taskFetchesTheImageOnceOffTheMainThreadAndRunsOnlyOnce() {
    // Encodes a blank 3 by 2 RGB image, so the decoded width and height can be checked against
    // known values.
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    var requests = 0
    // Port 0 lets the system pick a free port, which is read back from server.address to build the
    // URL.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/logo.png") { exchange ->
      requests++
      exchange.sendResponseHeaders(200, png.size.toLong())
      exchange.responseBody.use { it.write(png) }
    }
    server.start()
    var ranOn: Thread? = null
    val task = object : ImageDetailsTask() {
      override fun doInBackground(vararg params: String): ImageDetails? =
          super.doInBackground(*params).also { ranOn = Thread.currentThread() }
    }
    try {
      task.execute("http://127.0.0.1:${server.address.port}/logo.png")
      // The 10 second timeout makes a hung fetch fail the test instead of stalling it.
      val image = (task.future.get(10, TimeUnit.SECONDS) as ImageDetails).image!!
      assertEquals(listOf(3, 2), listOf(image.width, image.height))
    } finally {
      server.stop(0)
    }
    assertNotEquals(Looper.getMainLooper().thread, ranOn)
    // FINISHED is checked only after idling the main looper, where the task's completion step is
    // expected to run.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(BaseAsyncTask.Status.FINISHED, task.status)
    assertThrows(IllegalStateException::class.java) { task.execute(*arrayOf("")) }
    assertEquals(1, requests)
    // The task's own worker thread ends with it.
    assertTrue((task.executor as ExecutorService).awaitTermination(5, TimeUnit.SECONDS))
  }
}
