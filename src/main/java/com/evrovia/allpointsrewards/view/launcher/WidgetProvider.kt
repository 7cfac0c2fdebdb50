package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the SearchToolbarState this holder supplies.
 */
interface WidgetProvider {
    var searchToolbarMixin: SearchToolbarState
}
