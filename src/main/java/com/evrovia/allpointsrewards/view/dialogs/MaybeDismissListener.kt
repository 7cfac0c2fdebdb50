/*
 * When the dialog is dismissed, completes the Maybe empty, unless it already succeeded or was
 * disposed.
 */
package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface
import io.reactivex.MaybeEmitter

internal class MaybeDismissListener(private val maybeEmitter: MaybeEmitter<Unit>) :
    DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface?) {
        if (!maybeEmitter.isDisposed) {
            maybeEmitter.onComplete()
        }
    }
}
