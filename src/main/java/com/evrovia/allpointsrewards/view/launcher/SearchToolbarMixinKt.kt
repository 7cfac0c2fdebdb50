/*
 * Adds a search toolbar to a WidgetProvider. It inflates the search menu and launches the places
 * search when the search item is picked. It then passes the chosen title and reference to the
 * callback held in searchToolbarMixin. The request code stored there marks a search as pending and
 * is cleared once its result arrives.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.ontherun.R

private val WidgetProvider.activity get() = searchToolbarMixin.activity

private val WidgetProvider.callback get() = searchToolbarMixin.callback

private var WidgetProvider.requestCode
    get() = searchToolbarMixin.requestCode
    set(value) {
        searchToolbarMixin.requestCode = value
    }

fun WidgetProvider.onCreateOptionsMenuSearchToolbarMixin(menu: Menu) {
    activity.menuInflater.inflate(R.menu.search_menu, menu)
}

fun WidgetProvider.onOptionsItemSelectedSearchToolbarMixin(item: MenuItem): Boolean = when {
    // only one search launch may be pending at a time
    item.itemId == R.id.action_search -> true.also {
        if (requestCode == null) requestCode = PlacesSearchActivity.launch(activity)
    }
    else -> false
}

fun WidgetProvider.onActivityResultSearchToolbarMixin(requestCode: Int, resultCode: Int, intent: Intent?) {
    // Results with any other request code are ignored and leave the pending code in place.
    if (requestCode != this@onActivityResultSearchToolbarMixin.requestCode) return
    if (resultCode == Activity.RESULT_OK) {
        callback(intent!!.getString("title")!!, intent.getString("reference")!!)
    }
    // The code is cleared even when the search is cancelled, so the next tap can launch again.
    this@onActivityResultSearchToolbarMixin.requestCode = null
}
