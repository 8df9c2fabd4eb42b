/*
 * Gives session events wall-clock microseconds by scaling milliseconds, so 1500 ms reads as
 * 1500000 and precision stays at milliseconds.
 */
package com.google.firebase.sessions

/** The time source of session events. */
internal interface TimeProvider {

  /** The wall-clock time in microseconds. */
  fun currentTimeUs(): Long
}

internal object TimeProviderImpl : TimeProvider {
  override fun currentTimeUs(): Long = System.currentTimeMillis() * 1000
}
