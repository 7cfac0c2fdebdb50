package com.evrovia.allpointsrewards.view.dialogs

import androidx.appcompat.app.d
import l.c.g0.e

/**
 * Ties the dialog's life to the Maybe subscription, so disposing the subscription closes the
 * dialog.
 */
internal class DialogCancellable(private val dialog: d?) :
    e {

    override fun cancel() {
        dialog!!.dismiss()
    }
}
