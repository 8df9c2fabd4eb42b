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

    private fun clock(maxResponseMs: Long = 1000) = a_2.b(context, null, hosts, 1000, 0, 60_000, maxResponseMs)

    private fun synced(clock: KronosClock): KronosTime {
        clock.b()
        repeat(100) {
            val time = clock.a()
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
            assertTrue(Math.abs(KronosClock.a_2.a(clock) - System.currentTimeMillis()) < 1000)
        }
        // A new clock reads the time of that sync from the shared preferences.
        assertNotNull(clock().a().timeSinceLastNtpSyncMs)
    }

    @Test
    fun givesTheDeviceTimeWithoutSyncAgeWhenNoServerAnswers() {
        val clock = clock()
        clock.b()
        val before = System.currentTimeMillis()
        val time = clock.a()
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
            synced(a_2.c(context, listener, hosts, 1000, 0, 60_000, -1, 0x42, null))
        }
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun refusesAKronosClockAsDeviceClock() {
        assertThrows(IllegalArgumentException::class.java) { c.a(clock(), null, null, hosts, 0, 0, 0, 0) }
    }

    @Test
    fun stopsSyncingAfterShutdown() {
        val clock = clock()
        clock.shutdown()
        assertThrows(IllegalStateException::class.java) { clock.b() }
    }
}
