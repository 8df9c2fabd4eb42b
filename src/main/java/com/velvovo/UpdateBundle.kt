/*
 * Chooses the start bundle from the last-update path kept in shared preferences, and installs a
 * crash handler only when that path is set.
 */
package com.velvovo

import android.content.Context
import com.rnhotupdate.PrefKeys
import com.rnhotupdate.SharedPrefs

/**
 * Picks the JS bundle that the app starts with.
 */
object UpdateBundle {
  /**
   * The path of the active downloaded bundle, or null so that the packaged bundle is used. While a
   * downloaded bundle is active, a crash soon after start rolls it back: the rollback handler is
   * installed on the first read only, as React Native reads the bundle file again on each
   * activity creation.
   */
  @JvmStatic
  fun getJSBundleFile(context: Context): String? {
    val path = SharedPrefs(context).getString(PrefKeys.lastUpdate)
    if (path.isNullOrEmpty()) return null
    // The type check keeps the single UpdateExceptionHandler in place on later reads rather than
    // replacing it with a new one.
    if (Thread.getDefaultUncaughtExceptionHandler() !is UpdateExceptionHandler) {
      Thread.setDefaultUncaughtExceptionHandler(UpdateExceptionHandler(context))
    }
    return path
  }
}
