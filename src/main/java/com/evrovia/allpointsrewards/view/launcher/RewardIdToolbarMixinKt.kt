/*
 * Extension functions that let a TabHolder manage a reward-id toolbar item stored in its
 * rewardIdToolbarMixin. Creating the options menu inflates reward_id_menu, stores the item and
 * sets its visibility. onStart and later updates recompute that visibility. Selecting the item
 * opens card management.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.isCardManagementEnabled
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.ontherun.R

private fun TabHolder.findRewardIdMenuItem(): MenuItem? = this.rewardIdToolbarMixin.menuItem

fun TabHolder.onStartRewardIdToolbarMixin() = updateRewardIdToolbar()

fun TabHolder.updateRewardIdToolbar() {
    // The item is visible only with a session and card management enabled. Before the menu is
    // created the stored item is null, so this does nothing.
    this.findRewardIdMenuItem()?.isVisible = AppPreferences.hasSession && isCardManagementEnabled
}

private fun TabHolder.setRewardIdMenuItem(menuItem: MenuItem?) {
    this.rewardIdToolbarMixin.menuItem = menuItem
}

fun TabHolder.onCreateOptionsMenuRewardIdToolbarMixin(activity: Activity, menu: Menu) {
    activity.menuInflater.inflate(R.menu.reward_id_menu, menu)
    this.setRewardIdMenuItem(menu.findItem(R.id.action_reward_id))
    this.updateRewardIdToolbar()
}

fun TabHolder.onOptionsItemSelectedRewardIdToolbarMixin(activity: Activity, item: MenuItem): Boolean {
    return when (item.itemId) {
        R.id.action_reward_id -> {
            if (isCardManagementEnabled) {
                activity.startActivity(CardManagementActivity.createIntent())
            }
            // The selection is consumed even when card management is disabled and nothing opens.
            true
        }
        else -> false
    }
}
