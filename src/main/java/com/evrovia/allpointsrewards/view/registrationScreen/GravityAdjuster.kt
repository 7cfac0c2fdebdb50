/*
 * Sets the terms text to start gravity when the view wraps to three or more lines, and otherwise
 * centres it. lineCount is 0 before layout.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.view.Gravity
import android.widget.TextView

class GravityAdjuster(private val view: TextView, private val activity: ProfileActivity) :
  Runnable {
  override fun run() {
    if (view.lineCount >= 3) {
      activity.termsAndConditions.gravity = Gravity.START
    } else {
      activity.termsAndConditions.gravity = Gravity.CENTER_HORIZONTAL
    }
  }
}
