/*
 * Exercises a Kronos NTP clock built by AndroidClockFactory against a local SntpResponder on the
 * loopback host. A sync must set a sync age and bring the time near the device clock. With no
 * answer, the clock must give the device time with no sync age. Masked arguments must fall back to
 * their defaults. Passing a Kronos clock as the device clock, or syncing after shutdown, must
 * throw.
 */
package com.lyft.kronos

import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class KronosClockTest {
    private val context = RuntimeEnvironment.getApplication()
    private val hosts = listOf("127.0.0.1")

    /**
     * Builds a clock with no listener, the loopback host and fixed timing arguments; the response
     * time limit is the only parameter.
     */
    private fun clock(maxResponseMs: Long = 1000) = AndroidClockFactory.createKronosClock(context, null, hosts, 1000, 0, 60_000, maxResponseMs)

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds in all). It returns the first reading
     * that has a sync age and fails the test if none appears.
     */
    private fun synced(clock: KronosClock): KronosTime {
        clock.syncInBackground()
        repeat(100) {
            val time = clock.getCurrentTime()
            if (time.timeSinceLastNtpSyncMs != null) return time
            Thread.sleep(20)
        }
        throw AssertionError("no NTP time")
    }

    @Test
    fun syncsAgainstTheServerAndCachesTheResult() {
        SntpResponder().use {
            val clock = clock()
            synced(clock)
            // The synced time must lie within one second of the device clock, since the responder
            // answers from the same machine.
            assertTrue(Math.abs(KronosClock.DefaultImpls.getCurrentTimeMs(clock) - System.currentTimeMillis()) < 1000)
        }
        // A new clock reads the time of that sync from the shared preferences.
        assertNotNull(clock().getCurrentTime().timeSinceLastNtpSyncMs)
    }

    @Test
    fun givesTheDeviceTimeWithoutSyncAgeWhenNoServerAnswers() {
        val clock = clock()
        clock.syncInBackground()
        val before = System.currentTimeMillis()
        // Right after the sync starts with no server listening, the reported time must fall
        // between two device clock readings taken around the call.
        val time = clock.getCurrentTime()
        assertNull(time.timeSinceLastNtpSyncMs)
        assertTrue(time.posixTimeMs in before..System.currentTimeMillis())
    }

    @Test
    fun maskedArgumentsTakeTheDefaults() {
        val calls = mutableListOf<String>()
        val listener = object : SyncListener {
            override fun onStartSync(host: String) { calls += host }
            override fun onSuccess(ticksDelta: Long, responseTimeMs: Long) { calls += "success" }
            override fun onError(host: String, throwable: Throwable) { calls += "error" }
        }
        // A response time limit of -1 ms refuses every answer, unless the mask takes the default.
        SntpResponder().use {
            synced(AndroidClockFactory.createKronosClock(context, listener, hosts, 1000, 0, 60_000, -1, 0x42, null))
        }
        // The empty call list shows the listener passed in was not used either, while synced()
        // still obtained an NTP time.
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun refusesAKronosClockAsDeviceClock() {
        assertThrows(IllegalArgumentException::class.java) { ClockFactory.createKronosClock(clock(), null, null, hosts, 0, 0, 0, 0) }
    }

    @Test
    fun stopsSyncingAfterShutdown() {
        val clock = clock()
        clock.shutdown()
        assertThrows(IllegalStateException::class.java) { clock.syncInBackground() }
    }
}
