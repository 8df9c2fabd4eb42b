package com.google.firebase.sessions

import android.app.Application
import android.os.Build

internal object ProcessDetailsProvider {

  /** The name of the running process; empty before Android 9, which has no call for it. */
  fun getProcessName(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else ""
}
