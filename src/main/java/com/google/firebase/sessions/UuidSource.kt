package com.google.firebase.sessions

import java.util.UUID

/** The source of session ids. */
internal interface X {
  fun next(): UUID
}

internal object Y : X {
  override fun next(): UUID = UUID.randomUUID()
}
