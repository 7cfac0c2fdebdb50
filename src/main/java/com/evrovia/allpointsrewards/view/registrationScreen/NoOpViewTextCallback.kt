/*
 * Accepts a view and a string, and discards both without any effect.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.view.View

object NoOpViewTextCallback : ((View, String) -> Unit) {
  operator override fun invoke(view: View, s: String) = Unit
}
