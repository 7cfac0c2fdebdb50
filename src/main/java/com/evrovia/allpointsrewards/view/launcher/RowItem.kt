package com.evrovia.allpointsrewards.view.launcher

/**
 * Implemented by what holds the LauncherStorage (the application).
 */
interface RowItem {
    fun getRow(): LauncherStorage
    val launcherStorage: LauncherStorage get() = getRow()
}
