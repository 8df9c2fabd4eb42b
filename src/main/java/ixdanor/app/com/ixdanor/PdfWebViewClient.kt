/*
 * Renders the WebView's current drawing into a one-page PDF once its page has loaded. It writes
 * the PDF to the app-specific external Downloads directory, then resolves the React Native promise
 * with the file's absolute path, or rejects it with PDF_ERROR.
 */
package ixdanor.app.com.ixdanor

import android.graphics.pdf.PdfDocument
import android.os.Environment
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import java.io.FileOutputStream

class PdfWebViewClient(
    private val webView: WebView,
    private val context: ReactApplicationContext,
    private val promise: Promise
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        val pdfDocument = PdfDocument()

        // 612 × 792 is US Letter in PDF points (1/72 inch), so drawing outside that area is not
        // kept on the single page.
        val pageInfo = PdfDocument.PageInfo.Builder(612, 792, 1).create()

        val page = pdfDocument.startPage(pageInfo)

        // Draw the WebView content onto the page canvas
        webView.draw(page.canvas)
        pdfDocument.finishPage(page)
        val downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // The name is fixed, so each export overwrites the previous file.
        val pdfFile = File(downloadsDir, "ymBill.pdf")
        try {
            FileOutputStream(pdfFile).use { fileOutputStream ->
                pdfDocument.writeTo(fileOutputStream)
            }
            pdfDocument.close()

            promise.resolve(pdfFile.absolutePath)
        } catch (e: Exception) {
            pdfDocument.close()
            promise.reject("PDF_ERROR", "Failed to create PDF", e)
        }
    }
}
