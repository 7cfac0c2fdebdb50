/*
 * Reward details nested in a check-in reply; all four identifiers are nullable.
 */
package com.evrovia.allpointsrewards.model

data class CheckinRewardInfo(
        val programRetailerId: String?,
        val programRetailerName: String?,
        val rewardId: String?,
        val earnedRewardId: String?
)
