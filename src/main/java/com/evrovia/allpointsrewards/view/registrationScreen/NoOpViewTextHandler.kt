/*
 * Two-argument view callback whose body is empty, returning Unit.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.view.View

object NoOpViewTextHandler : ((View, String) -> Unit) {
  operator override fun invoke(p1: View, p2: String) = Unit
}
