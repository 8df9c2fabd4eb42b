package com.payu.crashlogger.cache

import android.content.Context
import java.io.File

/**
 * Keeps crash logs on disk, in a folder of the app's files. PayUCrashLogsCache creates the one
 * instance.
 */
class CrashLogDiskCache(context: Context) {
    val directory = File(context.filesDir, "payu_crash_logs").apply { mkdirs() }

    companion object {
        @Volatile
        var instance: CrashLogDiskCache? = null
    }
}
