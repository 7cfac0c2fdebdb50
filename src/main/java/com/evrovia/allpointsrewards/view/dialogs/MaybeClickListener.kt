/*
 * When the dialog button is clicked, emits a Unit success, unless the subscriber has already
 * disposed. The button index is ignored.
 */
package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface
import io.reactivex.MaybeEmitter

internal class MaybeClickListener(private val maybeEmitter: MaybeEmitter<Unit>) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        if (!maybeEmitter.isDisposed) {
            maybeEmitter.onSuccess(Unit)
        }
    }
}
