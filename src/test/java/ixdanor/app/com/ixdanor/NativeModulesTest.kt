/*
 * Tests the app's native modules through the calls JS would make. The modules are built from the
 * packages of MainApplication's ReactNativeHost, on a BridgeReactContext resumed with a
 * MainActivity that is never created. Each promise records its value, or its rejection code, in
 * out, so tests assert the order in which calls settle. Rows acts as a content provider for
 * contacts and media. PageLoadingWebView finishes page loads and gives printing an adapter.
 * JvmPdfDocument opens PDF pages without native code. Together they let HTML, PDF and image work
 * run on the JVM.
 */
package ixdanor.app.com.ixdanor

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Vibrator
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.provider.MediaStore
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.InstallErrorCode.ERROR_API_NOT_AVAILABLE
import com.google.android.play.core.review.testing.FakeReviewManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver.registerProviderInternal
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/** The app's native modules, made by MainApplication's host packages and called as the JS bridge calls them. */
@RunWith(AppTestRunner::class)
@Config(shadows = [PageLoadingWebView::class, JvmPdfDocument::class])
class NativeModulesTest {
  /**
   * The app's reactNativeHost supplies the packages that modules() turns into modules.
   */
  private val app = ApplicationProvider.getApplicationContext<MainApplication>()
  /**
   * A bridge context with no JS runtime; modules answer only through the promises and callbacks
   * they are given.
   */
  private val context = BridgeReactContext(app)
  /**
   * Keyed by module name, the name JS uses; the casts below throw if a name is missing.
   */
  private val modules = modules(context)
  private val rn = modules["ReactNativeModules"] as ReactNativeModules
  private val dates = modules["RNDatePickerManager"] as DatePickerModule
  /**
   * Built before init runs, because init resumes the context with it.
   */
  private val activity = mainActivity()
  /**
   * Entries are appended in the order calls settle, which is why tests compare whole lists.
   */
  private val out = mutableListOf<Any?>()
  /** A JS promise that records in [out] its value, or its rejection's code. */
  private val promise get() = PromiseImpl({ out += plain(it[0]) }, { out += (it[0] as ReadableMap).getString("code") })

  /**
   * Resuming makes the activity the context's current activity, which the pickers, dialogs and
   * permission requests need; idle runs the work this posts.
   */
  init {
    context.onHostResume(activity)
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Turns bridge maps and arrays into Kotlin maps and lists so that they compare equal to mapOf
   * and listOf; bridge numbers come back as Double, as in width 40.0.
   */
  private fun plain(value: Any?): Any? = when (value) {
    is ReadableMap -> value.toHashMap().mapValues { plain(it.value) }
    is ReadableArray -> value.toArrayList().map(::plain)
    else -> value
  }

  /**
   * getPackages is not public, so it is called by reflection; BaseReactPackage packages are left
   * out, the rest are asked for their modules, and associateBy keeps the last module when two
   * share a name.
   */
  private fun modules(context: BridgeReactContext) =
      (ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
          .invoke(app.reactNativeHost) as List<*>).filterNot { it is BaseReactPackage }
          .flatMap { (it as ReactPackage).createNativeModules(context) }.associateBy { it.name }

  /** MainActivity, not created (its JS runtime is native, see StartTest), its React delegate given no host. */
  private fun mainActivity() = Robolectric.buildActivity(MainActivity::class.java).get().also {
    // Replaces the delegate's private ReactDelegate with one that has no host, and whose overrides
    // keep resume and new-intent calls from reaching a host.
    ReactActivityDelegate::class.java.getDeclaredField("mReactDelegate").apply { isAccessible = true }
        .set(it.reactActivityDelegate, object : ReactDelegate(it, null as ReactHost?, "YesMadam", null) {
          override fun onHostResume() {}
          override fun onNewIntent(intent: Intent) = false
        })
  }

  /** The user answers the last permission request; React Native hands it on when the activity resumes. */
  private fun answer(granted: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission
    // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(if (granted) 0 else -1))
    activity.reactActivityDelegate.onResume()
  }

  /**
   * Writes a fake into a private field of ReactNativeModules by reflection and returns it so the
   * test can configure it.
   */
  private fun <T> use(field: String, fake: T) = fake.also {
    ReactNativeModules::class.java.getDeclaredField(field).apply { isAccessible = true }.set(rn, it)
  }

  @Test
  fun notificationExtrasAreHandedToCleverTap() {
    // The credentials are test values; the finally block resets them.
    CleverTapAPI.changeCredentials("TEST-000-000-0001", "000-001")
    var clicked: Map<String, Any?>? = null
    CleverTapAPI.getDefaultInstance(app)!!.apply { setOffline(true) } // nothing goes to CleverTap's servers
        .ctPushNotificationListener = CTPushNotificationListener { clicked = it }
    // These extras are what the listener receives as a notification click; wzrk_id is asserted
    // below.
    val intent = Intent().putExtra("wzrk_pn", "true").putExtra("wzrk_id", "n1")
    try {
      activity.onNewIntent(intent)
    } finally { // CleverTap keeps its account and instances in statics, which later tests share
      CleverTapAPI.changeCredentials(null, null)
      CleverTapAPI.setInstances(null)
      CleverTapAPI::class.java.getDeclaredField("defaultConfig").apply { isAccessible = true }.set(null, null)
    }
    // The activity takes the new intent as its own.
    assertSame(intent, activity.intent)
    assertEquals("n1", clicked!!["wzrk_id"])
  }

  @Test
  fun iconIsSwitchedOnPauseAndThePendingOneCleared() {
    // setIcon only records the chosen alias under "pending"; the switch happens when the host
    // pauses.
    val icon = modules["ChangeIconModule"] as ChangeIconModule
    val prefs = app.getSharedPreferences("settings", 0)
    fun states() = listOf("MainActivity", "PrimaryIconActivity")
        .map { app.packageManager.getComponentEnabledSetting(ComponentName(app, "${app.packageName}.$it")) }
    // "primary" maps to PrimaryIconActivity: on pause that alias is enabled, MainActivity is
    // disabled and the pending entry is removed.
    icon.setIcon("primary", promise)
    assertEquals("PrimaryIconActivity", prefs.getString("pending", null))
    context.onHostPause()
    assertEquals(listOf(COMPONENT_ENABLED_STATE_DISABLED, COMPONENT_ENABLED_STATE_ENABLED), states())
    assertNull(prefs.getString("pending", null))
    // A blank variant falls back to the original icon; an unknown one is refused.
    icon.setIcon(" ", promise)
    // " " resolves true and leaves MainActivity pending; "gold" is rejected with false and leaves
    // that pending entry alone, so the pause re-enables MainActivity.
    icon.setIcon("gold", promise)
    context.onHostPause()
    assertEquals(listOf(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DISABLED), states())
    assertEquals(listOf(true, true, false), out)
  }

  @Test
  fun dateAndDateTimeChoicesComeBackInTheInputPattern() {
    // The bounds are read in the input's yyyy-MM-dd pattern and become the picker's minDate and
    // maxDate.
    dates.showDatePicker("2024-03-10", "2024-03-01", "2024-03-31") { out += it[0] }
    val day = getLatestDialog() as DatePickerDialog
    assertEquals(listOf("2024-03-01", "2024-03-31"), listOf(day.datePicker.minDate, day.datePicker.maxDate)
        .map(SimpleDateFormat("yyyy-MM-dd")::format))
    // Calendar months count from zero, so 2 is March and the result is "2024-03-15".
    day.updateDate(2024, 2, 15)
    day.onClick(day, BUTTON_POSITIVE)
    // The date and time variant shows the date dialog first, then the time dialog.
    dates.showDateTimePicker("2024-03-10 08:30:00", null, null) { out += it[0] }
    (getLatestDialog() as DatePickerDialog).let { it.onClick(it, BUTTON_POSITIVE) }
    (getLatestDialog() as TimePickerDialog).let { it.updateTime(14, 5); it.onClick(it, BUTTON_POSITIVE) }
    assertEquals("2024-03-15", out[0])
    // The time dialog sets no seconds, so only their two digits are matched.
    assertTrue(out[1].toString(), (out[1] as String).matches(Regex("2024-03-10 14:05:\\d\\d")))
  }

  @Test
  fun clipboardRoundTrip() {
    // Copying resolves with null, and reading back resolves with the copied text.
    rn.copyToClipboard("YM-2041", promise)
    rn.getClipboard(promise)
    assertEquals(listOf(null, "YM-2041"), out)
  }

  @Test
  fun pdfIsWrittenToDownloads() {
    thread { rn.createPDF("<h1>Bill</h1>", promise) }.join() // JS calls in on the native modules' thread
    // The page load that the PDF is written from finishes on the main looper, so the promise
    // settles only after this idle.
    idle()
    val pdf = File(app.getExternalFilesDir(DIRECTORY_DOWNLOADS), "ymBill.pdf")
    assertEquals(listOf(pdf.absolutePath), out)
    assertTrue(pdf.exists())
  }

  @Test
  fun printStartsOrRefusesMissingHtml() {
    // The call with HTML resolves only after the page loads, while the empty map is rejected at
    // once, so MissingHTML comes first in out.
    rn.print(JavaOnlyMap.of("html", "<p>Bill</p>", "jobName", "Bill"), promise)
    rn.print(JavaOnlyMap(), promise)
    idle()
    assertEquals(listOf("MissingHTML", "Print job started: Bill"), out)
    // The system's PrintManager was asked to print; this host has no print service behind it.
    assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").single().msg)
  }

  @Test
  fun contactsAreListedWithNumbersAndPermissionStatesReported() {
    // The contacts path returns two contacts, the second with a null name; phone rows are looked
    // up with the contact id as the selection argument, and only id 1 has numbers.
    registerProviderInternal("com.android.contacts", Rows { path, args ->
      if (path == "/contacts") MatrixCursor(arrayOf("_id", "display_name")).apply { addRow(arrayOf(1, "Asha")); addRow(arrayOf(2, null)) }
      else MatrixCursor(arrayOf("data1")).apply { if (args!![0] == "1") { addRow(arrayOf("98100")); addRow(arrayOf("011")) } }
    })
    rn.getAllContactsList(promise)
    // A null name becomes empty names, and a contact with no numbers gets no phoneNumbers key.
    assertEquals(listOf(listOf(
        mapOf("givenName" to "Asha", "familyName" to "", "phoneNumbers" to listOf(mapOf("number" to "98100"), mapOf("number" to "011"))),
        mapOf("givenName" to "", "familyName" to ""))), out)
    out.clear()
    // Not granted and no rationale gives "undefined"; with a rationale to show, the same check
    // gives "denied".
    rn.checkPermission(promise)
    shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
    rn.checkPermission(promise)
    rn.openImagePicker(JavaOnlyMap(), promise) // a refused contacts request rejects the pending pick
    rn.requestContactPermission(promise)
    // The refused request appends "undefined" and then the pending pick's rejection code,
    // PERMISSION_DENIED.
    answer(false)
    shadowOf(app).grantPermissions(READ_CONTACTS)
    rn.checkPermission(promise)
    // Once granted, both the check and the request resolve "authorized" without showing a dialog.
    rn.requestContactPermission(promise)
    assertEquals(listOf("undefined", "denied", "undefined", "PERMISSION_DENIED", "authorized", "authorized"), out)
  }

  @Test
  fun deviceAndAppInfo() {
    listOf(rn::getAndroidVersion, rn::getAppVersion, rn::getBuildNumber, rn::getDeviceName).forEach { it(promise) }
    // The values come from the Robolectric device and this app's build.
    assertEquals(listOf("15", "1.0", "1", "robolectric"), out)
  }

  @Test
  fun advertisingIdOrZerosWhenTrackingIsLimited() {
    val id = "38400000-8cf0"
    // Limited tracking gives an all-zero id, and no info rejects with GAID_ERROR.
    for (info in listOf(AdvertisingIdClient.Info(id, false), AdvertisingIdClient.Info(id, true), null)) {
      AdvertisingIdClient.info = info
      rn.getIDFA(promise)
    }
    assertEquals(listOf(id, "00000000-0000-0000-0000-000000000000", "GAID_ERROR"), out)
  }

  @Test
  fun updateCheckReportsAvailabilityAndFailure() {
    // A fake update manager is written into the module with an update available.
    val updates = use("appUpdateManager", FakeAppUpdateManager(app)).apply { setUpdateAvailable(2) }
    rn.checkForUpdate(promise)
    idle()
    updates.setInstallErrorCode(ERROR_API_NOT_AVAILABLE)
    rn.checkForUpdate(promise)
    idle()
    // updateAvailability arrives as a Double, like every bridge number.
    assertEquals(mapOf("updateAvailable" to true, "updateAvailability" to 2.0), out[0])
    assertEquals(false, (out[1] as Map<*, *>)["updateAvailable"])
    // With an install error set, the check still resolves, with updateAvailable false and the
    // error in errorMessage.
    assertTrue((out[1] as Map<*, *>)["errorMessage"].toString().contains("Install Error(-3)"))
  }

  @Test
  fun ratingFlowIsLaunched() {
    // The fake review manager completes the flow, and the module logs that under RatingModule once
    // the main looper runs.
    use("manager", FakeReviewManager(app))
    rn.requestRating()
    idle()
    assertTrue(ShadowLog.getLogsForTag("RatingModule").any { it.msg == "Review flow completed." })
  }

  @Test
  fun pickedOrCapturedImageComesBackAsJpegWithinItsBoundsElseCancelledOrNoData() {
    val uri = Uri.parse("content://media/external/images/media/7")
    // A 40×30 PNG is the picked image.
    val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    // The media provider describes the image for every query; its type comes from Rows.getType as
    // image/png.
    registerProviderInternal("media", Rows { _, _ -> MatrixCursor(arrayOf("_data", "_display_name", "_size")).apply { addRow(arrayOf("/sdcard/a.png", "a.png", png.size)) } })
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
    // OK with data resolves with the image, CANCELED rejects with CANCELLED, and OK without data
    // rejects with UNKNOWN_ERROR.
    for ((code, data) in listOf(RESULT_OK to Intent().setData(uri), RESULT_CANCELED to null, RESULT_OK to null)) {
      rn.openImagePicker(JavaOnlyMap.of("maxWidth", 20.0), promise)
      val started = shadowOf(activity).nextStartedActivityForResult
      assertEquals(Intent.ACTION_PICK, started.intent.action)
      context.onActivityResult(activity, started.requestCode, code, data)
    }
    val image = out[0] as Map<*, *>
    assertEquals(listOf("CANCELLED", "UNKNOWN_ERROR"), out.drop(1))
    // The width, height and type describe the original image, while uri and fileSize describe the
    // JPEG written from it.
    assertEquals(mapOf("originalPath" to "/external/images/media/7", "type" to "image/png", "width" to 40.0, "height" to 30.0, "fileName" to "a.png"), image - "uri" - "fileSize")
    val jpeg = File(image["uri"].toString().removePrefix("file://"))
    assertEquals(jpeg.length().toDouble(), image["fileSize"])
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(jpeg.path, it) }
    // Worked scale: maxWidth 20 halves the 40×30 image, so the JPEG is 20 × 15 and keeps the
    // aspect ratio.
    assertEquals(listOf(20, 15), listOf(bounds.outWidth, bounds.outHeight))
    // The camera writes to the media entry it is handed and returns no data of its own.
    shadowOf(app).grantPermissions(CAMERA)
    rn.openImagePicker(JavaOnlyMap.of("camera", true), promise)
    val capture = shadowOf(activity).nextStartedActivityForResult
    // Rows.insert appends 7 to the media URI it is given, which produces the same URI as the
    // picked image.
    assertEquals(uri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
    context.onActivityResult(activity, capture.requestCode, RESULT_OK, null)
    // The capture reads that entry back, so its result matches the picked image apart from the new
    // file.
    assertEquals(image - "uri" - "fileSize", (out[3] as Map<*, *>) - "uri" - "fileSize")
  }

  @Test
  fun cameraPickerAsksForThePermissionFirst() {
    // Without the camera permission, the picker first requests it and starts nothing.
    rn.openImagePicker(JavaOnlyMap.of("camera", true), promise)
    assertEquals(CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    answer(false)
    // After a refusal, the next call asks again, and a grant starts the capture; that promise
    // stays pending, so out holds only the denial.
    rn.openImagePicker(JavaOnlyMap.of("camera", true), promise)
    answer(true)
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    assertEquals(listOf("PERMISSION_DENIED"), out)
  }

  @Test
  fun vibratesBriefly() {
    // One short vibration of 70 ms.
    rn.vibrate()
    assertEquals(70L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
  }

  @Test
  fun withoutAnActivityNothingOpensAndUnparsableDatesAreSkipped() {
    // A fresh context is never resumed, so these modules have no current activity.
    val bare = modules(BridgeReactContext(app))
    (bare["RNDatePickerManager"] as DatePickerModule).showDatePicker(null, null, null) { out += it[0] }
    // With no activity, the date picker shows no dialog.
    assertNull(getLatestDialog())
    (bare["ReactNativeModules"] as ReactNativeModules).run { openImagePicker(JavaOnlyMap(), promise); print(JavaOnlyMap.of("html", "<p/>"), promise) }
    idle()
    assertEquals(listOf("EUNSPECIFIED", "NO_ACTIVITY"), out)
    // The picker then opens on today, unbounded.
    dates.showDatePicker("10/03/2024", "soon", null) {}
    val picker = (getLatestDialog() as DatePickerDialog).datePicker
    assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.year)
    // An unset minDate is the picker's default, which falls before 1970 and so is negative.
    assertTrue(picker.minDate < 0)
  }
}

/** A content provider answering each query with the cursor [rows] gives for its path and arguments, each type as image/png, and each insert as row 7. */
class Rows(private val rows: (String?, Array<String>?) -> MatrixCursor) : ContentProvider() {
  /**
   * Returning true lets the provider serve requests once registered.
   */
  override fun onCreate() = true
  /**
   * Only the path and the selection arguments reach rows; the projection, selection and sort order
   * are ignored.
   */
  override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) = rows(uri.path, args)
  override fun getType(uri: Uri) = "image/png"
  /**
   * The camera test relies on this to hand the capture the same URI the picker test uses.
   */
  override fun insert(uri: Uri, v: ContentValues?): Uri? = Uri.withAppendedPath(uri, "7")
  /**
   * Deletes and updates change nothing and report zero rows.
   */
  override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
  override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Robolectric's WebView: loadDataWithBaseURL finishes later on the main thread, as on a device; printing gets an adapter. */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
  @Implementation
  override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
    // Set before the load so that this load gets the success callbacks, which the module's
    // page-finished handling waits for.
    performSuccessfulPageLoadClientCallbacks()
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
  }

  @Implementation
  fun createPrintDocumentAdapter(name: String) = object : PrintDocumentAdapter() {
    override fun onLayout(o: PrintAttributes?, n: PrintAttributes?, c: CancellationSignal?, r: LayoutResultCallback?, e: Bundle?) {}
    override fun onWrite(p: Array<PageRange>?, d: ParcelFileDescriptor?, c: CancellationSignal?, r: WriteResultCallback?) {}
  }
}

/** PdfDocument without Skia's PDF writer (native code the JVM lacks): a page gets Robolectric's canvas, and nothing is encoded. */
@Implements(PdfDocument::class)
class JvmPdfDocument {
  /**
   * A fixed handle; nativeStartPage below receives it but does not use it.
   */
  @Implementation
  fun nativeCreateDocument() = 1L

  companion object {
    @JvmStatic
    @Implementation
    fun nativeStartPage(document: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int) = Canvas().nativeCanvasWrapper
  }
}
