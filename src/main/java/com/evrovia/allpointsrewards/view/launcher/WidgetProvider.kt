package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the LauncherWidget this holder supplies.
 */
interface WidgetProvider {
    val widget: LauncherWidget
}
