/*
 * Error handler for a location stream: it logs whatever failure arrives and replaces it with a
 * stream emitting an empty Option, so the caller carries on without a location.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.location.Location
import app.option.Option
import com.evrovia.allpointsrewards.view.logError
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

internal object LocationErrorFallback : Function<Throwable, MaybeSource<out Option<Location>>> {
    override fun apply(t: Throwable): MaybeSource<out Option<Location>> {
        t.logError()
        return Maybe.just(Option.none())
    }

}
