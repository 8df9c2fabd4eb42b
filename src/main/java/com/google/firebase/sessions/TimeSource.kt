package com.google.firebase.sessions

/** The time source of session events. */
internal interface V {

  /** The wall-clock time in microseconds. */
  fun currentTimeUs(): Long
}

internal object W : V {
  override fun currentTimeUs(): Long = System.currentTimeMillis() * 1000
}
