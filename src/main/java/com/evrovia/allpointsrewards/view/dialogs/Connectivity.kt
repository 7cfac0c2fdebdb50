/*
 * Two-state value the connectivity check emits, Connected or Disconnected.
 */
package com.evrovia.allpointsrewards.view.dialogs

sealed class Connectivity {
    object Disconnected : Connectivity()
    object Connected    : Connectivity()
}
