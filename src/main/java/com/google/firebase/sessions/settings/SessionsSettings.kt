package com.google.firebase.sessions.settings

/** The sessions settings; the files here only name the type, as the container returns it. */
internal interface SessionsSettings
