package com.google.firebase.sessions

/**
 * The names of the data-store files. A data store's file serves one process only, so each name
 * holds the process name.
 */
internal object SessionDataStoreConfigs {

  /** The sessions data store's name. */
  fun sessionsConfigName(): String = "firebase_session_${ProcessDetailsProvider.getProcessName()}_data"

  /** The settings data store's name. */
  fun settingsConfigName(): String = "firebase_session_${ProcessDetailsProvider.getProcessName()}_settings"
}
