// Stand-in, on the test class path only, for React Native's OpenSourceMergedSoMapping: the JVM
// loads none of React Native's native libraries, so no library is merged and no JNI_OnLoad runs.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
  override fun mapLibName(input: String): String = input

  override fun invokeJniOnload(libraryName: String) {}
}
