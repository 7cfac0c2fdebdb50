package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.view.ListItem

/**
 * Implemented by things that can supply their own list row.
 */
interface RowItem {
    fun getRow(): ListItem
}
