/*
 * Rx error consumer for the click and toggle stream; its accept body is empty.
 */
package com.evrovia.allpointsrewards.view.launcher

import io.reactivex.functions.Consumer

object ToastErrorHandler: Consumer<Throwable> {
    override fun accept(error: Throwable) {}
}
