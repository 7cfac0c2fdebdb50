package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface
import l.c.k_2

internal class MaybeDismissListener(private val maybeEmitter: k_2<Unit>) :
    DialogInterface.OnDismissListener {

    /**
     * A positive click has already emitted Unit by the time dismissal follows, so this path only
     * completes an unanswered dialog.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        if (!maybeEmitter.a()) {
            maybeEmitter.b()
        }
    }
}
