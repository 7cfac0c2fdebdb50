/*
 * Holds the reward-id menu item once the options menu creates it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.MenuItem

class RewardIdMenuItemHolder {
    var menuItem: MenuItem? = null
}
