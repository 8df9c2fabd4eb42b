/*
 * Checks the Firebase Sessions main module's providers under Robolectric. The settings and
 * sessions preference DataStores must write separate files. After its file is corrupted, each
 * store must read as empty while the other store keeps its data. The app info, clock and UUID
 * providers must give the expected values. The shared helper writes through one store, overwrites
 * the other store's file with plain text, and only then reads it.
 */
package com.google.firebase.sessions

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.sessions.FirebaseSessionsComponent.MainModule
import ixdanor.app.com.ixdanor.AppTestRunner
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AppTestRunner::class)
class SessionsDependenciesTest {
  private val context = ApplicationProvider.getApplicationContext<Context>()
  private val key = stringPreferencesKey("key")

  /**
   * Builds the path where each store is expected to keep a config name's data:
   * datastore/<name>.preferences_pb under the app's files directory.
   */
  private fun file(name: String) = File(context.filesDir, "datastore/$name.preferences_pb")

  @Test
  fun settingsAndSessionsStoresKeepTheirOwnFiles() = runBlocking {
    val settings = MainModule.sessionConfigsDataStore(context)
    val sessions = MainModule.sessionDataStore(context)
    settings.edit { it[key] = "settings" }
    sessions.edit { it[key] = "sessions" }
    assertEquals("settings", settings.data.first()[key])
    assertEquals("sessions", sessions.data.first()[key])
    // Reads the raw protobuf files as text. String values are stored as UTF-8 bytes, so a text
    // search finds them, and each file must hold only its own store's value.
    val settingsFile = file(SessionDataStoreConfigs.settingsConfigName()).readText()
    val sessionsFile = file(SessionDataStoreConfigs.sessionsConfigName()).readText()
    assertTrue(settingsFile.contains("settings") && !settingsFile.contains("sessions"))
    assertTrue(sessionsFile.contains("sessions") && !sessionsFile.contains("settings"))
  }

  /** Writes [kept] through the other store, corrupts [corruptName]'s file, then opens [corrupt]. */
  private fun corruptFileReadsEmpty(
    corrupt: (Context) -> DataStore<Preferences>,
    corruptName: String,
    kept: (Context) -> DataStore<Preferences>,
    keptName: String,
    what: String
  ) = runBlocking {
    kept(context).edit { it[key] = "kept" }
    // Plain text is not valid preferences protobuf, so the next read of this store has to go
    // through its corruption handling.
    file(corruptName).writeText("not a preferences file")
    // The corrupted store is opened only after its file is overwritten, and its first emission
    // must be empty preferences rather than an exception.
    assertEquals(emptyPreferences(), corrupt(context).data.first())
    assertTrue(file(keptName).readText().contains("kept"))
    // The WARN entry is found by tag and message prefix, with [what] naming the store whose file
    // was corrupted.
    assertTrue(ShadowLog.getLogsForTag("FirebaseSessions").any {
      it.type == Log.WARN && it.msg.startsWith("CorruptionException in $what DataStore")
    })
  }

  @Test
  fun corruptSettingsFileReadsEmptyAndSessionsKeepTheirData() =
    corruptFileReadsEmpty(
      MainModule::sessionConfigsDataStore, SessionDataStoreConfigs.settingsConfigName(),
      MainModule::sessionDataStore, SessionDataStoreConfigs.sessionsConfigName(), "settings"
    )

  @Test
  fun corruptSessionsFileReadsEmptyAndSettingsKeepTheirData() =
    corruptFileReadsEmpty(
      MainModule::sessionDataStore, SessionDataStoreConfigs.sessionsConfigName(),
      MainModule::sessionConfigsDataStore, SessionDataStoreConfigs.settingsConfigName(), "sessions"
    )

  @Test
  fun applicationInfoCarriesTheFirebaseAppIdAndPackage() {
    val options = FirebaseOptions.Builder().setApplicationId("1:123:android:abc").setApiKey("key")
      .setProjectId("project").build()
    val info = MainModule.applicationInfo(FirebaseApp.initializeApp(context, options))
    assertEquals("1:123:android:abc", info.appId)
    assertEquals(context.packageName, info.packageName)
  }

  @Test
  fun timeMovesForwardAndUuidsDiffer() {
    // The 5 ms sleep gives the microsecond clock room to advance between the two reads. The UUID
    // check only needs two consecutive values to differ.
    val before = MainModule.timeProvider().currentTimeUs()
    Thread.sleep(5)
    assertTrue(MainModule.timeProvider().currentTimeUs() > before)
    assertNotEquals(MainModule.uuidGenerator().next(), MainModule.uuidGenerator().next())
  }
}
