package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.ontherun.R

private val ToolbarHost.activity get() = searchToolbarState.activity

private val ToolbarHost.callback get() = searchToolbarState.callback

private var ToolbarHost.requestCode
    get() = searchToolbarState.requestCode
    set(value) {
        searchToolbarState.requestCode = value
    }

fun ToolbarHost.onCreateOptionsMenuSearchToolbarMixin(menu: Menu) {
    activity.menuInflater.inflate(R.menu.search_menu, menu)
}

fun ToolbarHost.onOptionsItemSelectedSearchToolbarMixin(item: MenuItem): Boolean = when {
    // only one search launch may be pending at a time
    item.itemId == R.id.action_search -> true.also {
        // Repeated taps while a launch is pending are consumed but launch nothing.
        if (requestCode == null) requestCode = PlacesSearchActivity.LAUNCHER.requestCodeFor(activity)
    }
    else -> false
}

fun ToolbarHost.onActivityResultSearchToolbarMixin(requestCode: Int, resultCode: Int, intent: Intent?) {
    // Results for other request codes are ignored, so the host can forward every result here.
    if (requestCode != this@onActivityResultSearchToolbarMixin.requestCode) return
    if (resultCode == Activity.RESULT_OK) {
        // A successful result must carry both title and reference extras or this throws.
        callback(intent!!.stringExtra("title")!!, intent.stringExtra("reference")!!)
    }
    // Cleared for any result code, so a cancelled search allows a new launch.
    this@onActivityResultSearchToolbarMixin.requestCode = null
}
