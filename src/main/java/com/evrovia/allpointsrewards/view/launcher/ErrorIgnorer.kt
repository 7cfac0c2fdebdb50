/*
 * An RxJava error consumer that discards every throwable it receives.
 */
package com.evrovia.allpointsrewards.view.launcher

import io.reactivex.functions.Consumer

internal object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
