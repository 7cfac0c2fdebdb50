/*
 * Holds the activity, the result callback and the pending search request code.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity

class SearchToolbarState(
    val activity: Activity,
    val callback: (title: String, value: String) -> Unit
) {
    var requestCode: Int? = null
}
