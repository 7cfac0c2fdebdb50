package com.evrovia.allpointsrewards.view.settingsScreen

import com.evrovia.allpointsrewards.view.logError

/**
 * Error handler for the asynchronous call in signOut; it only logs, and it does not retry or
 * notify the user.
 */
internal object ThrowableLogger : l.c.g0.f_2<Throwable> {

    override fun a(throwable: Throwable) = logError(throwable)
}
