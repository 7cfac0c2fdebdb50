/*
 * On any dismissal, runs every queued dismiss callback, empties the queue, then frees the shared
 * dialog slot.
 */
package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface

internal object DialogDismissHandler : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        getDismissCallbacks().forEach { it.invoke() }
        getDismissCallbacks().clear()
        setActiveDialog(null)
    }
}
