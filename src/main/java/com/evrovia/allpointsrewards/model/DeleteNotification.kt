/*
 * Reply to a notification delete: a message, a success flag and the error fields.
 */
package com.evrovia.allpointsrewards.model

data class DeleteNotification(
    val Message: String?,
    override val ErrorMessage: String?,
    override val ErrorCode: String?,
    val Success: String?): OniErrorInterface
