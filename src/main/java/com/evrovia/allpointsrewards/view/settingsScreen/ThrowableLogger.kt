/*
 * Passes each error it receives from an RxJava subscription, such as signOut's cache clear, to
 * logError.
 */
package com.evrovia.allpointsrewards.view.settingsScreen

import com.evrovia.allpointsrewards.view.logError

internal object ThrowableLogger : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(throwable: Throwable) = logError(throwable)
}
