/*
 * Result of sending a device token: a nullable success flag and a message.
 */
package com.evrovia.allpointsrewards.model

data class SendNotificationTokenResponse(val Success: Boolean?,
                                         val Message: String?)
