/*
 * Request body for deleting one in-app notification, identifying the user, device and app.
 */
package com.evrovia.allpointsrewards.model

import androidx.annotation.Keep

@Keep
data class DeleteNotificationPostBody(
    val LoginId: String?,
    val OSType: String,
    val AppVersion: String,
    val AppRetailerId: String?,
    val DeviceId: String,
    val InAppNotificationId: String
)
