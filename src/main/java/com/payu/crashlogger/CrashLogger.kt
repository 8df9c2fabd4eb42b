/*
 * Writes debug messages under one fixed log tag.
 */
package com.payu.crashlogger

import android.util.Log

/**
 * The crash logger's own debug log.
 */
object CrashLogger {
    fun log(message: String) {
        Log.d("PayUCrashLogger", message)
    }
}
