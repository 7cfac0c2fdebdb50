/*
 * Rx error consumer for the presenter's config stream; its accept body is empty.
 */
package com.evrovia.allpointsrewards.view.launcher

import io.reactivex.functions.Consumer

object ConfigErrorHandler: Consumer<Throwable> {
    override fun accept(error: Throwable) {}
}
