/*
 * Rx error consumer for the menu-styling stream; its accept body is empty.
 */
package com.evrovia.allpointsrewards.view.launcher

import io.reactivex.functions.Consumer

object MenuErrorHandler: Consumer<Throwable> {
    override fun accept(error: Throwable) {}
}
