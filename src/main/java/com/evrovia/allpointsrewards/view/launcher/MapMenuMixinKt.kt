/*
 * Map-menu helpers for a FragmentHolder. Creating the options menu inflates the map menu and
 * stores its map item on the holder's fragment, and setVisibleMapMenu later toggles that item.
 * Selecting the item runs the fragment's onMapMenuOnClick.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.evrovia.ontherun.R

private val FragmentHolder.mapMenuItem get() = getFragment().menuItem

private val FragmentHolder.mapMenuClickAction get() = getFragment().onMapMenuOnClick

fun FragmentHolder.onCreateOptionsMenuMapMenuMixin(activity: Activity, menu: Menu) {
     activity.menuInflater.inflate(R.menu.map_menu, menu)
     bindMapMenuItem(menu.findItem(R.id.action_map))
}

private fun FragmentHolder.bindMapMenuItem(item: MenuItem) {
     getFragment().menuItem = item
}

/**
 * Returns false for any other item so the caller can handle it.
 */
fun FragmentHolder.onOptionsItemSelectedMapMenuMixin(item: MenuItem): Boolean {
     return when (item.itemId) {
          R.id.action_map -> {
               mapMenuClickAction()
               true
          }

          else -> false

     }
}

/**
 * Has no effect while the stored menu item is null.
 */
fun FragmentHolder.setVisibleMapMenu(visible: Boolean) {
     mapMenuItem?.isVisible = visible
}
