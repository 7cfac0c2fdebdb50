/*
 * Response body for the dashboard notifications call; its notification list may be null.
 */
package com.evrovia.allpointsrewards.model

data class DashboardNotifications(
    val InAppNotification: ArrayList<InAppNotification>?)
