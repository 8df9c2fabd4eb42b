/*
 * Posts a JSON payload over HTTPS with an auth header carrying the given key, and returns a JSON
 * result. The small helpers read streams, close them quietly and log in chunks. postJson runs in
 * two phases. The first opens the connection and writes the body, and it nulls the connection on
 * any failure. The second reads the reply only when the connection survived. The result is an
 * empty JSONObject if the first phase failed, the parsed reply on HTTP 200, the sent jsonData on
 * any other status, and null if reading or parsing threw.
 */
package com.payu.crashlogger.network

import android.util.Log
import com.payu.crashlogger.CrashLogger
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object NetworkUtils {
    fun postJson(endpoint: String, jsonData: JSONObject?, privateKey: String?): JSONObject? {
        var json: JSONObject? = JSONObject()
        var connection: HttpsURLConnection? = null
        val data = jsonData?.toString()
        var outputStream: OutputStream? = null
        var `in`: BufferedInputStream? = null

        try {
            connection = (URL(endpoint).openConnection() as HttpsURLConnection)
                .apply {
                    doOutput = true
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    setRequestProperty(
                        "X-Sentry-Auth",
                        "Sentry sentry_version=7,sentry_client=com.payu.crashlogger/1.1.17-SNAPSHOT,sentry_key=$privateKey"
                    )
                    if (data != null) {
                        // The length is a byte count of the encoded body, the same bytes written
                        // below, so multi-byte characters are counted correctly.
                        setRequestProperty("Content-Length", data.toByteArray().size.toString())
                    }
                }

            data?.let {
                outputStream = connection?.outputStream
                outputStream?.write(it.toByteArray())
            }
        } catch (ex: Exception) {
            logVerbose("Ex " + ex.message)
            // A null connection tells the second phase to skip reading and return the empty
            // JSONObject.
            connection = null
        } finally {
            outputStream?.let { closeQuietly(it) }
        }

        try {
            if (connection == null) {
                logVerbose("Http null")
                return json
            }

            CrashLogger.log("Http Call to Server")

            // Reading responseCode completes the request and waits for the server's status.
            if (connection.responseCode == HttpsURLConnection.HTTP_OK) {
                `in` = BufferedInputStream(connection.inputStream)
                val response = readStream(`in`)
                // A body that is not a JSON object throws here, and the catch then makes the
                // result null.
                json = JSONObject(response)

                CrashLogger.log("Data $response")
                CrashLogger.log("response $json")
                CrashLogger.log("Http Response " + connection.responseCode)
            } else {
                CrashLogger.log("Error ")
                // A non-200 status hands back the payload that was sent, which may itself be null.
                json = jsonData
            }
        } catch (ex: Exception) {
            logVerbose("Ex " + ex.message)
            json = null
        } finally {
            if (`in` != null) {
                closeQuietly(`in`)
            }
        }

        return json
    }

    fun readStream(inStream: BufferedInputStream): String {
        val bufferedReader = BufferedReader(InputStreamReader(inStream))
        val stringBuilder = StringBuilder()

        // forEachLine drops line terminators and closes the reader when done, so a body of "{",
        // newline, "}" is returned as "{}".
        bufferedReader.forEachLine { stringBuilder.append(it) }

        return stringBuilder.toString()
    }

    fun closeQuietly(closeable: Closeable) {
        // An IOException from close is logged and not rethrown, so cleanup does not throw.
        try {
            closeable.close()
        } catch (rethrown: IOException) {
            logVerbose("Ex " + rethrown.message)
        }
    }

    // Logs verbosely under the PAYU tag, one line at a time in chunks of at most 4000 characters
    private fun logVerbose(message: String?) {
        if (message.isNullOrEmpty()) return
        val length = message.length
        var start = 0
        while (start < length) {
            // Each outer pass handles one line. A 9000-character line without newlines is logged
            // as the ranges 0-4000, 4000-8000 and 8000-9000.
            var lineEnd = message.indexOf('\n', start)
            if (lineEnd == -1) {
                lineEnd = length
            }
            while (true) {
                val end = minOf(lineEnd, start + 4000)
                if (Log.isLoggable("PAYU", Log.VERBOSE)) {
                    Log.v("PAYU", message.substring(start, end))
                }
                if (end >= lineEnd) {
                    // Moving one past the line end skips the newline itself, so it is never
                    // logged.
                    start = end + 1
                    break
                }
                start = end
            }
        }
    }
}
