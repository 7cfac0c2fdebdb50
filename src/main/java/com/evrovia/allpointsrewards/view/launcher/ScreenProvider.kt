package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the ActivityCallbacksProvider this holder supplies.
 */
interface ScreenProvider {
    var shareToolbarMixin: ActivityCallbackHolder
}
