/*
 * Declares the sessions SDK's dependency container and the builder that fills it. The builder
 * takes the Firebase app, the Android context, the installations API, two coroutine contexts and a
 * provider before build() is called. MainModule's companion supplies the shared pieces:
 * application info read from the Firebase app, two preference data stores kept in separate
 * per-process files, and singleton time and UUID sources. Both data stores recover from a corrupt
 * file by logging and starting empty rather than throwing.
 */
package com.google.firebase.sessions

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.sessions.settings.SessionsSettings
import kotlin.coroutines.CoroutineContext

/**
 * Container for the Sessions dependencies, created through [Builder].
 */
internal interface FirebaseSessionsComponent {

  fun a(): L
  fun b(): I
  fun c(): m
  fun d(): C
  fun sessionsSettings(): SessionsSettings

  /**
   * Builder for [FirebaseSessionsComponent]: each setter returns the builder so calls chain, and
   * [build] builds the container.
   */
  interface Builder {
    fun build(): FirebaseSessionsComponent
    fun firebaseInstallationsApi(firebaseInstallationsApi: FirebaseInstallationsApi): Builder
    fun c(coroutineContext: CoroutineContext): Builder
    fun firebaseApp(firebaseApp: FirebaseApp): Builder
    fun e(provider: com.google.firebase.inject.Provider<*>): Builder
    fun f(coroutineContext: CoroutineContext): Builder
    fun appContext(appContext: Context): Builder
  }

  /**
   * Provides the application info, the settings and sessions data stores, and the time and
   * UUID sources.
   */
  interface MainModule {

    companion object {
      /**
       * Only delegates, so the app id and package always match what SessionEvents reads.
       */
      fun applicationInfo(firebaseApp: FirebaseApp): ApplicationInfo {
        return SessionEvents.getApplicationInfo(firebaseApp)
      }

      /**
       * On a corrupt settings file the handler logs a warning and swaps in empty preferences, so
       * reads start from nothing instead of failing.
       */
      fun sessionConfigsDataStore(appContext: Context): DataStore<Preferences> {
        // DataStore calls produceFile only when it first needs the file; the file name includes
        // the process name, so each process keeps its own settings file.
        return PreferenceDataStoreFactory.create(
          corruptionHandler =
            ReplaceFileCorruptionHandler {
              // The exception goes in as the throwable so the log keeps its stack trace, and the
              // process name shows whose file failed.
              Log.w(
                "FirebaseSessions",
                "CorruptionException in settings DataStore in ${ProcessDetailsProvider.getProcessName()}.",
                it
              )
              // ReplaceFileCorruptionHandler writes these empty preferences over the corrupt file,
              // so every earlier key in it is lost.
              emptyPreferences()
            },
          produceFile = { appContext.preferencesDataStoreFile(SessionDataStoreConfigs.settingsConfigName()) }
        )
      }

      /**
       * Built like the settings store but with its own file, so replacing one corrupt file leaves
       * the other untouched.
       */
      fun sessionDataStore(appContext: Context): DataStore<Preferences> {
        // Each call creates a new store, and DataStore allows one active instance per file in a
        // process, so this store must be built once per process.
        return PreferenceDataStoreFactory.create(
          corruptionHandler =
            ReplaceFileCorruptionHandler {
              Log.w(
                "FirebaseSessions",
                "CorruptionException in sessions DataStore in ${ProcessDetailsProvider.getProcessName()}.",
                it
              )
              emptyPreferences()
            },
          produceFile = { appContext.preferencesDataStoreFile(SessionDataStoreConfigs.sessionsConfigName()) }
        )
      }

      fun timeProvider(): TimeProvider {
        // The same object every time, so every user shares one clock.
        return TimeProviderImpl
      }

      fun uuidGenerator(): UuidGenerator {
        // One shared object; each next() call still gives a fresh random UUID.
        return UuidGeneratorImpl
      }
    }
  }
}
