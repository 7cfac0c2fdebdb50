/*
 * On dismissal, runs and clears every queued dismiss callback, then frees the shared dialog slot
 * for the next dialog.
 */
package com.evrovia.allpointsrewards.view.dialogs

import android.content.DialogInterface

internal object SingletonDismissHandler : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        getDismissCallbacks().forEach { it.invoke() }
        getDismissCallbacks().clear()
        setActiveDialog(null)
    }
}
