/*
 * Per-host state for the connectivity helpers: the activity used for checks and dialogs, the
 * subject dialog buttons emit into, and the open dialog.
 */
package com.evrovia.allpointsrewards.view.dialogs

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.subjects.PublishSubject

class ConnectivityState(val activity: AppCompatActivity) {
    val subject: PublishSubject<Connectivity> = PublishSubject.create<Connectivity>()

    var dialog: AlertDialog? = null
}
