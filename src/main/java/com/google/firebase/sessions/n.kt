package com.google.firebase.sessions

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.google.firebase.FirebaseApp as f
import com.google.firebase.installations.FirebaseInstallationsApi as h
import com.google.firebase.sessions.settings.i
import kotlin.coroutines.CoroutineContext

/**
 * Container for the Sessions dependencies, created through [a].
 */
internal interface n  {

  fun a(): L
  fun b(): I
  fun c(): m
  fun d(): C
  fun e(): i

  /**
   * Builder for [n]: each setter returns the builder so calls chain, and [a] builds the container.
   */
  interface a {
    fun a(): n
    fun b(firebaseInstallations: h): a
    fun c(coroutineContext: CoroutineContext): a
    fun d(firebaseApp: f): a
    fun e(provider: com.google.firebase.inject.Provider<*>): a
    fun f(coroutineContext: CoroutineContext): a
    fun g(appContext: Context): a
  }

  /**
   * Provides the application info, the settings and sessions data stores, and the time and
   * UUID sources.
   */
  interface b {

    companion object {
      fun a(firebaseApp: f): com.google.firebase.sessions.b {
        return H.b(firebaseApp)
      }

      /**
       * On a corrupt settings file the handler logs a warning and swaps in empty preferences, so
       * reads start from nothing instead of failing.
       */
      fun b(appContext: Context): DataStore<Preferences> {
        return PreferenceDataStoreFactory.create(
          corruptionHandler =
            ReplaceFileCorruptionHandler {
              Log.w(
                "FirebaseSessions",
                "CorruptionException in settings DataStore in ${A.e()}.",
                it
              )
              emptyPreferences()
            },
          produceFile = { appContext.preferencesDataStoreFile(B.b()) }
        )
      }

      /**
       * Built like the settings store but with its own file, so replacing one corrupt file leaves
       * the other untouched.
       */
      fun c(appContext: Context): DataStore<Preferences> {
        return PreferenceDataStoreFactory.create(
          corruptionHandler =
            ReplaceFileCorruptionHandler {
              Log.w(
                "FirebaseSessions",
                "CorruptionException in sessions DataStore in ${A.e()}.",
                it
              )
              emptyPreferences()
            },
          produceFile = { appContext.preferencesDataStoreFile(B.a()) }
        )
      }

      fun d(): V {
        return W
      }

      fun e(): X {
        return Y
      }
    }
  }
}
