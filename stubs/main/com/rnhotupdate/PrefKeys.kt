// Stand-in for the PrefKeys of the app's hot-update React Native plugin: the keys of the active
// and of the previous downloaded bundle.
package com.rnhotupdate

object PrefKeys {
  const val lastUpdate = "lastUpdate"
  const val prevUpdate = "prevUpdate"
}
