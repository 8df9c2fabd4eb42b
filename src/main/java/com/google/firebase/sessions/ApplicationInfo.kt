/*
 * Builds the app identity that session events carry. The app id comes from the Firebase app's
 * options and the package name from its Android context.
 */
package com.google.firebase.sessions

import com.google.firebase.FirebaseApp

/** The application that session events are about. */
internal data class ApplicationInfo(val appId: String, val packageName: String)

internal object SessionEvents {

  /** The application info of [firebaseApp]: its Firebase app id and its package. */
  fun getApplicationInfo(firebaseApp: FirebaseApp): ApplicationInfo {
    return ApplicationInfo(firebaseApp.options.applicationId, firebaseApp.applicationContext.packageName)
  }
}
