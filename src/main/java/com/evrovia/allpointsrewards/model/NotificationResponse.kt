/*
 * Wraps a single nullable debounce duration, held in seconds as a Long.
 */
package com.evrovia.allpointsrewards.model

data class NotificationResponse(
        val DebounceSeconds: Long?
)
