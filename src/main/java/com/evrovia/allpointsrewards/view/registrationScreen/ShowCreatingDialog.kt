/*
 * Shows an indeterminate progress dialog with the creating-account message. It stores the dialog
 * in the shared reference so the matching dismiss action can close it.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import com.evrovia.ontherun.R
import kotlin.jvm.internal.Ref

class ShowCreatingDialog(
  private val dialog: Ref.ObjectRef<ProgressDialog>,
  private val activity: ProfileActivity
) : () -> Unit {
  override fun invoke() {
    dialog.element = ProgressDialog.show(
      activity,
      "",
      activity.getString(R.string.creating_account),
      true
    )
  }
}
