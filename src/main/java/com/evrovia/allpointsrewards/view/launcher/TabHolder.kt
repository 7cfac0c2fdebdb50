/*
 * Contract for a type that exposes a mutable RewardIdMenuItemHolder as rewardIdToolbarMixin.
 */
package com.evrovia.allpointsrewards.view.launcher

interface TabHolder {

    var rewardIdToolbarMixin: RewardIdMenuItemHolder
}
