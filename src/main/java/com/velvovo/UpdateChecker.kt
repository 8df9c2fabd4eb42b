/*
 * Checks a preference key's stored path against the file system, so an empty value or a path whose
 * file has been deleted both count as disabled.
 */
package com.velvovo

import android.content.Context
import com.rnhotupdate.SharedPrefs
import java.io.File

/**
 * Tells whether a stored bundle may be replaced by the previous one.
 */
class UpdateChecker(private val context: Context) {
  /** True when the key names a downloaded bundle file that is still on disk. */
  fun isEnabled(key: String): Boolean {
    val path = SharedPrefs(context).getString(key)
    return !path.isNullOrEmpty() && File(path).exists()
  }
}
