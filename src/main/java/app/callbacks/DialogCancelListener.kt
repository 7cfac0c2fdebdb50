/*
 * Completes the given Maybe with no value when the dialog it listens to is cancelled.
 */
package app.callbacks

import android.content.DialogInterface
import io.reactivex.MaybeEmitter

class DialogCancelListener(private val emitter: MaybeEmitter<Unit>) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog : DialogInterface) {
        emitter.onComplete()
    }
}
