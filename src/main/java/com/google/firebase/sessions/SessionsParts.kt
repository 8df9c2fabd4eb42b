/*
 * Empty types that the sessions container returns from its single-letter accessors.
 */
package com.google.firebase.sessions

// Parts of the sessions SDK that the container [FirebaseSessionsComponent] returns; the files here only name their types.

internal interface L

internal interface I

internal interface m

internal interface C
