/*
 * Pairs a map-menu click callback with its menu item, which is assigned after construction.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.MenuItem

class MapMenuHolder(var onMapMenuOnClick: () -> Unit) {
    var menuItem: MenuItem? = null
}
