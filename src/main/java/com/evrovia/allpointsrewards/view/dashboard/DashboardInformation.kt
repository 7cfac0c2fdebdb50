/*
 * Holds a user's name and reward count together, either of which may be absent.
 */
package com.evrovia.allpointsrewards.view.dashboard

data class DashboardInformation (val name: String?,
                                 val rewardCount: Int?)
