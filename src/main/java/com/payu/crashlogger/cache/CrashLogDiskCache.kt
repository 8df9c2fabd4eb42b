/*
 * Keeps one shared cache instance in a volatile field, so threads see it once it is assigned.
 */
package com.payu.crashlogger.cache

import android.content.Context

/**
 * The crash logs' disk cache. PayUCrashLogsCache creates the one instance.
 */
class CrashLogDiskCache(context: Context) {
    companion object {
        @Volatile
        var instance: CrashLogDiskCache? = null
    }
}
