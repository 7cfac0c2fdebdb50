/*
 * Wraps a callback as an Rx Cancellable run on cancel().
 */
package com.evrovia.allpointsrewards.view

import io.reactivex.functions.Cancellable

internal class ActionDisposable(private val action: () -> Unit) : Cancellable {

    override fun cancel() {
        action.invoke()
    }
}
