/*
 * Returns the first emulator or root finding as text, or null when every check passes or the build
 * type is not release.
 */
package com.evrovia.allpointsrewards.view

import com.evrovia.ontherun.BuildConfig
import app.either.Either

/**
 Get a root check string reason.
 */
internal object RootCheckReason : () -> String? {
  override fun invoke(): String? {
    // the checks only run in release builds
    return if (BuildConfig.BUILD_TYPE == "release") {
      // Root checks run only when the emulator check passes.
      val status = when (val emulatorStatus = checkEmulator()) {
        is Either.Left -> emulatorStatus
        is Either.Right -> detectRootStatus()
      }

      when (status) {
        is Either.Left -> status.value
        is Either.Right -> null
      }
    } else {
      null
    }
  }
}
