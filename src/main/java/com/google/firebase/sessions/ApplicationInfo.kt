package com.google.firebase.sessions

import com.google.firebase.FirebaseApp

/** The application that session events are about. */
internal data class b(val appId: String, val packageName: String)

internal object H {

  /** The application info of [firebaseApp]: its Firebase app id and its package. */
  fun b(firebaseApp: FirebaseApp): com.google.firebase.sessions.b {
    val packageName = firebaseApp.applicationContext.packageName
    return com.google.firebase.sessions.b(firebaseApp.options.applicationId, packageName)
  }
}
