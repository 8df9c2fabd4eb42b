/*
 * Supplies session ids as random version 4 UUIDs from one shared generator object.
 */
package com.google.firebase.sessions

import java.util.UUID

/** The source of session ids. */
internal interface UuidGenerator {
  fun next(): UUID
}

internal object UuidGeneratorImpl : UuidGenerator {
  override fun next(): UUID = UUID.randomUUID()
}
