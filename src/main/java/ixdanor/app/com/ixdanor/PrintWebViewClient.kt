/*
 * Sends loaded HTML to the Android print framework. When the WebView finishes loading, it builds a
 * print adapter from that WebView and hands it to PrintManager, with color mode and an orientation
 * chosen by landscape. The promise resolves as soon as the job is handed over, not when printing
 * ends, and it rejects with PRINT_ERROR if any step throws.
 */
package ixdanor.app.com.ixdanor

import android.app.Activity
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Promise

class PrintWebViewClient(
    private val activity: Activity,
    private val jobName: String?,
    private val landscape: Boolean,
    private val promise: Promise,
    private val webView: WebView

) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            // Get the Android PrintManager
            val printManager = activity.getSystemService(Activity.PRINT_SERVICE) as PrintManager

            // Create a print document adapter
            val adapter: PrintDocumentAdapter? = jobName?.let { webView.createPrintDocumentAdapter(it) }

            // Build print attributes (color/monochrome, page size, etc.)
            val printAttributes = PrintAttributes.Builder()
                // Color mode
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(
                    if (landscape) PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE
                    else PrintAttributes.MediaSize.UNKNOWN_PORTRAIT
                ).build()

            // Initiate the print job
            if (jobName != null && adapter != null) {
                printManager.print(jobName, adapter, printAttributes)
            }

            // Resolve the promise
            promise.resolve("Print job started: $jobName")

        } catch (e: Exception) {
            promise.reject("PRINT_ERROR", "Failed to print: ${e.localizedMessage}", e)
        }
    }
}
