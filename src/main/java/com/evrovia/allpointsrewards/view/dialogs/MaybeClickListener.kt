package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface
import l.c.k_2

internal class MaybeClickListener(private val maybeEmitter: k_2<Unit>) :
    DialogInterface.OnClickListener {

    /**
     * Skips emitting when the subscriber is already disposed.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        if (!maybeEmitter.a()) {
            maybeEmitter.a(Unit)
        }
    }
}
