package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the ActivityCallbackHolder this holder supplies.
 */
interface ScreenProvider {
    var shareToolbarMixin: ActivityCallbackHolder
}
