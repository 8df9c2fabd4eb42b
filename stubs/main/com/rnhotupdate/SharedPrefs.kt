// Stand-in for the SharedPrefs of the app's hot-update React Native plugin, which no registry
// serves under this name: the stored bundle paths, in the app's shared preferences.
package com.rnhotupdate

import android.content.Context

class SharedPrefs(context: Context) {
  private val prefs = context.getSharedPreferences("rnhotupdate", Context.MODE_PRIVATE)

  /** The stored value, or "" when none is stored. */
  fun getString(key: String?): String? = prefs.getString(key, "")

  fun putString(key: String?, value: String?) {
    prefs.edit().putString(key, value).apply()
  }
}
