/*
 * Supplies a two-argument View and String callback that ignores both.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View

internal val ignoringViewTextCallback: (View, String) -> Unit = { _, _ -> }
