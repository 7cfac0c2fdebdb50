/*
 * Lets disposal of an Rx subscription dismiss the wrapped AlertDialog through RxJava's
 * Cancellable.
 */
package com.evrovia.allpointsrewards.view.dialogs

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Cancellable

internal class DialogCancellable(private val dialog: AlertDialog?) :
    Cancellable {

    override fun cancel() {
        dialog!!.dismiss()
    }
}
