package com.payu.crashlogger.cache

import android.content.Context

/**
 * A class responsible for managing the storage and retrieval of crash logs cache instances.
 */
class PayUCrashLogsCache {
    companion object {
        /**
         * Retrieves the singleton instance of CrashLogDiskCache. If the instance is not already initialized,
         * it creates a new one in a thread-safe manner.
         *
         * @param context The context used to create the cache.
         * @return An instance of CrashLogDiskCache or null if an exception occurs.
         */
        fun getInstance(context: Context): CrashLogDiskCache? {
            // The second read inside the lock stops two threads that both saw null from each
            // creating a cache. Any exception, including from the constructor, returns null, so
            // callers must handle null.
            return try {
                var instance: CrashLogDiskCache? = CrashLogDiskCache.instance
                if (instance == null) {
                    synchronized(this) {
                        instance = CrashLogDiskCache.instance
                        if (instance == null) {
                            instance = CrashLogDiskCache(context)
                            CrashLogDiskCache.instance = instance
                        }
                    }
                }
                instance
            } catch (e: Exception) {
                null
            }
        }
    }
}
