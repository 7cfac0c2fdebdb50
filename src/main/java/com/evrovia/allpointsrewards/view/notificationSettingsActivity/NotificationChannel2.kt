/*
 * Pairs each notification channel with the label used to find its setting by title.
 */
package com.evrovia.allpointsrewards.view.notificationSettingsActivity

enum class NotificationChannel2(code: Int, val label: String) {
    TextMessage(1, "Text Message"),
    Email(2, "Email"),
    Notification(4, "Notifications"),
}
