package com.evrovia.allpointsrewards.view

import l.c.g0.e

internal class ActionDisposable(private val action: () -> Unit) : e {

    /**
     * Cancelling runs the supplied action each time it is called.
     */
    override fun cancel() {
        action.invoke()
    }
}
