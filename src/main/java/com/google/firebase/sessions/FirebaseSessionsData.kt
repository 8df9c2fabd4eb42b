/*
 * Holds one nullable session identifier string as an immutable value compared by content.
 */
package com.google.firebase.sessions

internal data class FirebaseSessionsData(val sessionId: String?)
