/*
 * Three notification channels, each carrying a text label in value.
 */
package com.evrovia.allpointsrewards.model.v1Service

enum class NotificationType(val value: String) {
    EMAIL("Email"),
    NOTIFICATIONS("Notifications"),
    TEXT_MESSAGE("Text Message")

}
