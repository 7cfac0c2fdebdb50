/*
 * Request body carrying a device token, plus whatever StaticData declares.
 */
package com.evrovia.allpointsrewards.model

data class SendNotificationTokenBody(
        val DeviceToken: String
) : StaticData()
