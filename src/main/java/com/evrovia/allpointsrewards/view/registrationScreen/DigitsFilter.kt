package com.evrovia.allpointsrewards.view.registrationScreen

/** Returns a copy of [s] only containing digits. */
object DigitsFilter : (String?) -> String {
  /**
   * Null input gives an empty string, as does input with no digits; "(555) 12-3" gives "555123".
   */
  operator override fun invoke(s: String?) =
    buildString { s?.forEach { if (it.isDigit()) append(it) } }
}
