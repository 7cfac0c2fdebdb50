package com.evrovia.allpointsrewards.model.v1Service

/**
 * Each field is nullable, so a missing title or status stays null rather than taking a default.
 * Only description defaults to null.
 */
data class NotificationSetting (
    val description: String? = null,

    /**
     * Whether the user has selected to receive this notification type.
     */
    var status: Boolean?,

    val title: String?
)
