/*
 * Exposes device features to React Native JavaScript as promise-based @ReactMethod calls: image
 * picking or capture with downscaling and JPEG re-encoding, HTML printing and PDF export through
 * off-screen WebViews, contacts, clipboard, Play update and review prompts, app and device data,
 * vibration and the advertising ID. Image picking spans several calls: openImagePicker stores the
 * promise and options in fields, may first ask for the camera permission, and starts an activity;
 * the listener set up in init passes the result to handleSuccess, which reads, shrinks, saves and
 * resolves. A second picker call before the first result replaces the pending promise.
 */
package ixdanor.app.com.ixdanor

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.MediaStore
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.PermissionAwareActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ReactNativeModules(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    var reactContext: ReactApplicationContext = reactContext
    private val locationManager =
        reactContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var mWebView: WebView? = null
    /**
     * Set by init's main-looper post; until that runs it is null, and the ?. calls below then skip
     * the clipboard.
     */
    private var clipboardManager: ClipboardManager? = null
    private var vibrator: Vibrator? = null
    /**
     * The pending image-picker promise. Each openImagePicker call replaces it, and the result
     * listener, handleSuccess or the permission callbacks settle it.
     */
    private var promise: Promise? = null
    /**
     * Chosen per openImagePicker call; it decides whether the result is read from cameraUri or
     * from the returned Intent's data.
     */
    private var useCamera: Boolean = false
    /** The media entry that the camera writes its photo to (EXTRA_OUTPUT). */
    private var cameraUri: Uri? = null
    /**
     * openImagePicker assigns these three before any picker starts, with its own defaults of 1024,
     * 768 and 1, so a call without options uses those values rather than these.
     */
    private var maxWidth: Float = 800f
    private var maxHeight: Float = 800f
    private var quality: Float = 0.8f
    /**
     * Used by print when a jobName key is present but holds null.
     */
    private val defaultJobName = "Document"
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(reactContext)
    private var manager: ReviewManager? = ReviewManagerFactory.create(reactContext)

    init {
        // The listener receives every activity result delivered to this React context; only
        // results with PICK_IMAGE_REQUEST are handled.
        reactContext.addActivityEventListener(object : BaseActivityEventListener() {
            override fun onActivityResult(
                activity: Activity?,
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ) {
                if (requestCode == PICK_IMAGE_REQUEST) {
                    // A gallery RESULT_OK with no data Intent falls to the UNKNOWN_ERROR branch
                    // rather than CANCELLED. The camera returns none: its photo is at cameraUri,
                    // whose empty entry a cancel removes.
                    if (resultCode == Activity.RESULT_OK && (data != null || useCamera)) {
                        handleSuccess(data)
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        if (useCamera) cameraUri?.let { reactContext.contentResolver.delete(it, null, null) }
                        promise?.reject("CANCELLED", "Image selection was cancelled")
                    } else {
                        promise?.reject("UNKNOWN_ERROR", "Something went wrong during image selection")
                    }
                }
            }
        })
        // The clipboard and vibrator services are fetched later on the main thread, so right after
        // construction both fields may still be null.
        Handler(Looper.getMainLooper()).post {
            clipboardManager =
                this.reactContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            vibrator = this.reactContext.getSystemService(Vibrator::class.java)
        }
    }

    /**
     * Range is suppressed because getColumnIndex can return -1, which lint flags when it is passed
     * to the cursor getters. Returns null when the query gives no cursor or no row. Otherwise the
     * map's originalPath is the URI's path rather than the DATA column, and width and height come
     * from a header-only decode.
     */
    @SuppressLint("Range")
    private fun getImageInfoFromUri(context: Context, uri: Uri): Map<String, Any>? {
        val contentResolver = context.contentResolver
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE)
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                // SIZE is narrowed to Int, so a size above Int.MAX_VALUE bytes wraps.
                val fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)).toInt()
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                // With inJustDecodeBounds set, only the header is parsed: no bitmap is returned,
                // and outWidth and outHeight carry the size.
                BitmapFactory.decodeStream(inputStream, null, options)
                val width = options.outWidth
                val height = options.outHeight
                inputStream?.close()
                // A null MIME type becomes the string "null" through the toString below.
                val type = contentResolver.getType(uri)
                return mapOf(
                    "originalPath" to uri.path.toString(),
                    "fileName" to fileName,
                    "fileSize" to fileSize,
                    "width" to width,
                    "height" to height,
                    "type" to type.toString()
                )
            }
        }
        return null
    }

    /**
     * Runs for a RESULT_OK pick. A camera image is read from cameraUri, because the camera's
     * Intent carries no data; a gallery image comes from data.data. Each failure path rejects with
     * its own code: NO_IMAGE, FILE_INFO_ERROR or SAVE_ERROR.
     */
    private fun handleSuccess(data: Intent?) {
        val uri = if (useCamera) cameraUri else data?.data
        if (uri != null) {
            val imageInfo = getImageInfoFromUri(currentActivity!!, uri)
            if (imageInfo != null) {
                // A fresh stream is opened because the bounds pass consumed and closed the first
                // one. It is decoded at the smallest power-of-two reduction that fits within
                // maxWidth × maxHeight.
                val sampling = BitmapFactory.Options().apply {
                    inSampleSize = 1
                    // Example: a 4000 × 3000 photo with a limit of 1024 × 768 tries 1 (4000 >
                    // 1024), then 2 (2000 > 1024), then 4, where 1000 ≤ 1024 and 750 ≤ 768. It
                    // therefore decodes at about 1000 × 750; the divisions are integer.
                    while ((imageInfo["width"] as Int) / inSampleSize > maxWidth ||
                        (imageInfo["height"] as Int) / inSampleSize > maxHeight) inSampleSize *= 2
                }
                // use accepts the nullable stream and closes it after decoding.
                val compressedBitmap = currentActivity!!.contentResolver.openInputStream(uri)
                    .use { BitmapFactory.decodeStream(it, null, sampling) }
                val compressedBitmapFile =
                    saveCompressedImage(compressedBitmap)
                if (compressedBitmapFile == null) {
                    promise?.reject("SAVE_ERROR", "Unable to save the image")
                    return
                }
                val map = Arguments.createMap().apply {
                    putString("originalPath", imageInfo["originalPath"] as String)
                    putString("type", imageInfo["type"] as String)
                    putInt("height", imageInfo["height"] as Int)
                    // Width and height are the original's; the JPEG may be reduced to fit
                    // maxWidth × maxHeight.
                    putInt("width", imageInfo["width"] as Int)
                    putString("fileName", imageInfo["fileName"] as String?)
                    // Reports the size of the re-encoded JPEG, not the original.
                    putInt("fileSize", compressedBitmapFile.length().toInt())
                    putString("uri", "file://" + compressedBitmapFile.toString())
                }
                promise?.resolve(map)

            } else {
                promise?.reject("FILE_INFO_ERROR", "Unable to retrieve image information")
            }
        } else {
            promise?.reject("NO_IMAGE", "No image selected")
        }
    }

    /**
     * Re-encodes as JPEG at the asked quality (0–1) on the 0–100 scale. Two saves within the same
     * millisecond get the same name, and the second overwrites the first.
     */
    private fun saveCompressedImage(bitmap: Bitmap): File? {
        val fileName =
            "compressed_image_" + System.currentTimeMillis() + ".jpg" // Generate a unique file name
        val file =
            File(
                currentActivity!!.cacheDir,
                fileName
            ) // Store in the app's cache directory (private to your app)

        try {
            // An IOException from opening or writing returns null, which handleSuccess reports as
            // SAVE_ERROR.
            val outputStream = FileOutputStream(file)
            // Compress the bitmap to a JPG file
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                (quality * 100).toInt(),
                outputStream
            )
            outputStream.flush()
            outputStream.close()
            return file // Return the saved file
        } catch (e: IOException) {
            e.printStackTrace()
            return null // Return null if an error occurs
        }
    }

    /**
     * Always resolves and never rejects: a failed check gives updateAvailable false with an
     * errorMessage and no updateAvailability key. updateAvailable is true only when an update
     * exists and an IMMEDIATE update is allowed; updateAvailability passes the raw Play status
     * code.
     */
    @ReactMethod
    fun checkForUpdate(promise: Promise) {
        Log.d("AppUpdate", "checkForUpdate called")
        val updateTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        updateTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable =
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

            val resultMap = Arguments.createMap().apply {
                putBoolean("updateAvailable", isUpdateAvailable)
                putInt("updateAvailability", appUpdateInfo.updateAvailability())
            }

            promise.resolve(resultMap)
        }.addOnFailureListener { exception ->
            Log.e("AppUpdate", "Update check failed", exception)
            val errorMap = Arguments.createMap().apply {
                putBoolean("updateAvailable", false)
                putString("errorMessage", exception.message ?: "Unknown error")
            }
            promise.resolve(errorMap)
        }
    }

    /**
     * Reads the contacts permission without asking for it. shouldShowRequestPermissionRationale is
     * true after an earlier denial that did not block further prompts, which gives "denied". A
     * permission never asked for, a permanently denied one and a missing activity all give
     * "undefined".
     */
    @ReactMethod
    fun checkPermission(promise: Promise) {
        val activity = currentActivity
        val status = when {
            // Case 1: The permission has been granted
            activity != null && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED -> "authorized"

            // Case 2: The permission was denied
            activity != null && activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) -> "denied"

            // Case 3: Any other state
            else -> "undefined"
        }
        promise.resolve(status)
    }

    /**
     * Resolves with null either way; while clipboardManager is still null, the clip is not set.
     */
    @ReactMethod
    fun copyToClipboard(text: String, promise: Promise) {
        try {
            val clip = ClipData.newPlainText("text", text)
            clipboardManager?.setPrimaryClip(clip)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("ERROR", e)
        }
    }

    /**
     * Does not settle the promise itself: PdfWebViewClient resolves or rejects it once the page
     * has loaded. The WebView is never attached to a window, so its size comes only from the
     * layout params.
     */
    @ReactMethod
    fun createPDF(html: String, promise: Promise) {
        val context = reactApplicationContext
        // A WebView lives on the UI thread, as print's does.
        UiThreadUtil.runOnUiThread {
            val webView = WebView(context)

            // Set WebView layout
            val layoutParams = ViewGroup.LayoutParams(
                612,  // Width in points for US Letter
                792   // Height in points for US Letter
            )
            webView.layoutParams = layoutParams
            webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)
            // Setting the client after the load call still catches onPageFinished, because loading
            // runs asynchronously and this block holds the UI thread until it returns.
            webView.webViewClient = PdfWebViewClient(webView, context, promise)
        }
    }

    /**
     * Lists every contact as givenName, familyName and phoneNumbers. The whole display name goes
     * into givenName, familyName is always empty, and phoneNumbers is left out for a contact with
     * no numbers. Phone numbers are fetched with one extra query per contact, filtered by its _ID.
     * A null cursor resolves an empty array.
     */
    @SuppressLint("Range")
    @ReactMethod
    fun getAllContactsList(promise: Promise) {
        val contentResolver = reactApplicationContext.contentResolver
        val cursor =
            contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)

        val contactArray = WritableNativeArray()
        cursor?.use {
            val nameIndex = it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)

            while (it.moveToNext()) {
                val contactMap = WritableNativeMap()
                val displayName = it.getString(nameIndex) ?: ""

                // Put the displayName into givenName and leave familyName empty
                contactMap.putString("givenName", displayName)
                contactMap.putString("familyName", "") // Empty familyName

                // Retrieve phone numbers
                val phoneCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    arrayOf(it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))),
                    null
                )
                val phoneArray = WritableNativeArray()
                phoneCursor?.use { phoneCursorPhone ->
                    while (phoneCursorPhone.moveToNext()) {
                        val phoneNumberMap = WritableNativeMap()
                        val phoneNumber =
                            phoneCursorPhone.getString(phoneCursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        phoneNumberMap.putString("number", phoneNumber)
                        phoneArray.pushMap(phoneNumberMap)
                    }
                }

                // Add phone numbers to contact details
                if (phoneArray.size() > 0) {
                    contactMap.putArray("phoneNumbers", phoneArray)
                }

                contactArray.pushMap(contactMap)
            }
        }

        promise.resolve(contactArray)
    }

    @ReactMethod
    fun getAndroidVersion(promise: Promise) {
        try {
            val version = Build.VERSION.RELEASE
            promise.resolve(version)
        } catch (e: Exception) {
            promise.reject("ERROR", e)
        }
    }

    /**
     * versionName comes from the package info; a NameNotFoundException is rejected with its own
     * message, apart from other failures.
     */
    @ReactMethod
    fun getAppVersion(promise: Promise) {
        try {
            val packageInfo = reactApplicationContext.packageManager.getPackageInfo(
                reactApplicationContext.packageName, 0
            )
            promise.resolve(packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            promise.reject("ERROR", "Package not found", e)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getBuildNumber(promise: Promise) {
        try {
            val packageInfo = reactApplicationContext.packageManager.getPackageInfo(
                reactApplicationContext.packageName, 0
            )
            // From API 28 longVersionCode is used, which also holds versionCodeMajor in its upper
            // 32 bits; older releases read the int versionCode. Either way the result is resolved
            // as a string.
            val buildNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
            promise.resolve(buildNumber)
        } catch (e: Exception) {
            promise.reject("ERROR", e)
        }
    }

    /**
     * Only the first clip item is read, and coerceToText turns non-text items such as URIs or
     * intents into text. An empty or absent clip, or a clipboard service not yet fetched, resolves
     * null.
     */
    @ReactMethod
    fun getClipboard(promise: Promise) {
        try {
            val clipData = clipboardManager?.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                val item: ClipData.Item = clipData.getItemAt(0)
                val text: CharSequence? = item.coerceToText(reactApplicationContext)
                promise.resolve(text?.toString()) // Return clipboard text
            } else {
                promise.resolve(null) // Return null if no clipboard text is available
            }
        } catch (e: Exception) {
            promise.reject("CLIPBOARD_ERROR", "Failed to access clipboard", e)
        }
    }

    @ReactMethod
    fun getDeviceName(promise: Promise) {
        try {
            val deviceName = Build.MODEL
            promise.resolve(deviceName)
        } catch (e: Exception) {
            promise.reject("ERROR", e)
        }
    }

    /**
     * getAdvertisingIdInfo blocks while it queries Google Play services. With limited ad tracking
     * on, the fixed string below is resolved in place of adInfo.id; any failure rejects with
     * GAID_ERROR.
     */
    @ReactMethod
    fun getIDFA(promise: Promise) {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reactApplicationContext)
            if (adInfo.isLimitAdTrackingEnabled) {
                promise.resolve("00000000-0000-0000-0000-000000000000") // Default ID
            } else {
                promise.resolve(adInfo.id)
            }
        } catch (e: Exception) {
            promise.reject("GAID_ERROR", "Failed to fetch GAID", e)
        }
    }

    /**
     * The name JavaScript uses to look this module up in NativeModules.
     */
    override fun getName(): String {
        return "ReactNativeModules"
    }

    /**
     * Callback for requestContactPermission, matched on LOCATION_PERMISSION_REQUEST_CODE. A grant
     * returns true and settles nothing, because that request's promise was already resolved. Any
     * other outcome rejects the stored image-picker promise, if there is one, with
     * PERMISSION_DENIED.
     */
    fun onRequestContactPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        promise?.reject("PERMISSION_DENIED", "Contact permission denied")
        return false
    }

    /**
     * Callback for the camera permission asked for by openImagePicker. A grant reopens the camera
     * through the private overload, which reuses the stored promise and sizing options; a denial
     * rejects that promise.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        val activity = currentActivity
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Camera permission granted
            if (activity != null) {
                openImagePicker(activity, true)
            }
            return true
        }
        promise?.reject("PERMISSION_DENIED", "Camera permission denied")
        return false
    }

    @ReactMethod
    fun openImagePicker(options: ReadableMap, promise: Promise) {
        // Stored so that the activity-result listener, which runs later, can settle it.
        this.promise = promise

        // Parse options
        maxWidth =
            if (options.hasKey("maxWidth")) options.getDouble("maxWidth").toFloat() else 1024f
        maxHeight =
            if (options.hasKey("maxHeight")) options.getDouble("maxHeight").toFloat() else 768f
        quality = if (options.hasKey("quality")) options.getDouble("quality").toFloat() else 1f
        useCamera = if (options.hasKey("camera")) options.getBoolean("camera") else false

        val activity = currentActivity
        if (activity == null) {
            promise.reject("Activity doesn't exist")
            return
        }
        // Without the camera permission it is asked for first; onRequestPermissionsResult reopens
        // the picker once it is granted.
        if (useCamera && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            (activity as PermissionAwareActivity).requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST, ::onRequestPermissionsResult)
            return
        }

        // For the camera, only the action is swapped below, so the capture intent still carries
        // the gallery content URI as its data.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        if (useCamera) {
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        }

        try {
            // An empty MediaStore entry is inserted and passed as EXTRA_OUTPUT, so the camera
            // stores its photo there instead of returning it in the result Intent.
            if (useCamera) cameraUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()).also { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST)
        } catch (e: Exception) {
            promise.reject("Error", e)
        }
    }

    /**
     * Validates the options on the calling thread, then builds an off-screen WebView on the UI
     * thread; its PrintWebViewClient settles the promise after the HTML loads.
     */
    @ReactMethod
    fun print(options: ReadableMap, promise: Promise) {
        // 1) Extract parameters from `options`
        val htmlContent = if (options.hasKey("html")) options.getString("html") else null
        // A missing jobName key gives "MyPrintJob"; a key that is present but null gives
        // defaultJobName.
        val jobName = if (options.hasKey("jobName")) options.getString("jobName") ?: defaultJobName else "MyPrintJob"
        // When set, baseUrl resolves relative links and resources in the HTML.
        val baseURL = if (options.hasKey("baseUrl")) options.getString("baseUrl") else null

        // OPTIONAL: Check if "isLandscape" is present. Otherwise default to `false`
        val isLandscape: Boolean = try {
            if (options.hasKey("isLandscape")) options.getBoolean("isLandscape") else false
        } catch (ex: Exception) {
            // If there's any error reading it as a boolean, default to false
            false
        }

        // 2) Validate that we actually got HTML content
        if (htmlContent.isNullOrEmpty()) {
            promise.reject("MissingHTML", "You must provide HTML content to print.")
            return
        }

        // 3) Run on UI thread
        UiThreadUtil.runOnUiThread {
            // Obtain the current activity context
            val activity = currentActivity
            if (activity == null) {
                promise.reject("NO_ACTIVITY", "Cannot print: currentActivity is null.")
                return@runOnUiThread
            }

            try {
                // Create a temporary WebView
                val webView = WebView(activity).apply {
                    // JavaScript and DOM storage are enabled, so the page's scripts and web
                    // storage work while it renders.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true

                    // Attach a custom WebViewClient to handle the print logic
                    webViewClient = PrintWebViewClient(
                        activity = activity,
                        jobName = jobName,
                        landscape = isLandscape,
                        promise = promise,
                        webView = this
                    )
                }

                // Load the HTML content
                webView.loadDataWithBaseURL(
                    baseURL,
                    htmlContent,
                    "text/html",
                    "UTF-8",
                    null
                )

            } catch (e: Exception) {
                promise.reject("PRINT_EXCEPTION", "Unhandled error: ${e.localizedMessage}", e)
            }
        }
    }

    /**
     * Resolves "authorized" at once when the permission is granted. Otherwise it asks for the
     * permission and resolves "undefined" immediately, without waiting;
     * onRequestContactPermissionsResult receives the answer. With no activity, no request is made
     * and "undefined" is still resolved.
     */
    @ReactMethod
    fun requestContactPermission(promise: Promise) {
        val currentActivity = currentActivity
        val permissionStatus =
            currentActivity?.checkSelfPermission(Manifest.permission.READ_CONTACTS)
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            promise.resolve("authorized")
            return
        }
        (currentActivity as PermissionAwareActivity?)?.requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS),
            LOCATION_PERMISSION_REQUEST_CODE, ::onRequestContactPermissionsResult
        )
        promise.resolve("undefined")
    }

    /**
     * Has no promise, and a failed request is only logged; nothing happens without a current
     * activity.
     */
    @ReactMethod
    fun requestRating() {
        val activity = currentActivity
        if (activity != null) {
            val request = manager?.requestReviewFlow()

            request?.addOnCompleteListener { task: Task<ReviewInfo> ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = manager?.launchReviewFlow(activity, reviewInfo)
                    flow?.addOnCompleteListener {
                        Log.d("RatingModule", "Review flow completed.")
                    }
                } else {
                    Log.e("RatingModule", "Failed to request review flow.", task.exception)
                }
            }
        }
    }

    @ReactMethod
    fun vibrate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 70 ms one-shot at amplitude 1, the weakest on the 1–255 scale; below API 26
                // nothing happens.
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        70,
                        1
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called only from onRequestPermissionsResult with camera true, after the public overload has
     * set useCamera, the sizing options and the promise; it leaves them unchanged.
     */
    private fun openImagePicker(activity: Activity, camera: Boolean) {
        val intent: Intent = if (camera) {
            // Open the camera
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            // Open the gallery
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
        }
        try {
            if (camera) cameraUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()).also { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
            activity.startActivityForResult(intent, PICK_IMAGE_REQUEST)
        } catch (e: Exception) {
            promise?.reject("ERROR_OPENING_PICKER", "Failed to open image picker", e)
        }
    }

    companion object {
        /**
         * This and PICK_IMAGE_REQUEST share the value 1 but travel different paths: permission
         * callbacks and activity results.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
        private const val PICK_IMAGE_REQUEST = 1
        private const val CAMERA_PERMISSION_REQUEST = 2
    }
}
