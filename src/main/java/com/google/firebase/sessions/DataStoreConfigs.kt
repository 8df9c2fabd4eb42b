package com.google.firebase.sessions

/**
 * The names of the data-store files. A data store's file serves one process only, so each name
 * holds the process name.
 */
internal object B {

  /** The sessions data store's name. */
  fun a(): String = "firebase_session_${A.e()}_data"

  /** The settings data store's name. */
  fun b(): String = "firebase_session_${A.e()}_settings"
}
