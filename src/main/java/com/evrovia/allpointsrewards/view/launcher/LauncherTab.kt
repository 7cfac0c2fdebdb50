/*
 * Describes one pager tab: its title, a fragment factory and a callback that runs when the tab is
 * shown.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.fragment.app.Fragment

class LauncherTab(
    val title: String,
    val factory: () -> Fragment,
    val onViewed: () -> Unit
)
