/*
 * Pairs a POSIX time in milliseconds with an optional milliseconds-since-last-NTP-sync value,
 * which may be null.
 */
package com.lyft.kronos

data class KronosTime(
    val posixTimeMs: Long,
    val timeSinceLastNtpSyncMs: Long?
)
