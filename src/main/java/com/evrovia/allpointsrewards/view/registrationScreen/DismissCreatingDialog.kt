/*
 * Dismisses the progress dialog held in the shared reference, unless the activity is finishing or
 * no dialog was stored.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import kotlin.jvm.internal.Ref

class DismissCreatingDialog(
  private val dialog: Ref.ObjectRef<ProgressDialog>,
  private val activity: ProfileActivity
) : () -> Unit {
  override fun invoke() {
    if (!activity.isFinishing) dialog.element?.dismiss()
  }
}
