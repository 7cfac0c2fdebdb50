/*
 * Rx error consumer that sends any stream error to the shared logError extension.
 */
package com.evrovia.allpointsrewards.view.dashboard

import com.evrovia.allpointsrewards.view.logError
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.logError()
    }
}
