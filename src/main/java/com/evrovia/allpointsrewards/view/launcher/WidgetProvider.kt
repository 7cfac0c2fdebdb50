package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the LauncherWidget this holder supplies.
 */
interface WidgetProvider {
    var searchToolbarMixin: SearchToolbarState
}
