/*
 * Request payload for the consumer create and update calls in ConsumerService, holding profile
 * fields plus restriction and alert setting lists.
 */
package com.evrovia.allpointsrewards.model.v1Service

/**
 * Every field defaults to null, so a caller names only the fields it needs; newEmail and
 * loginEmail sit beside email, and password has no counterpart in ConsumerResponse.
 */
data class ConsumerBody(
        val addressLine1: String? = null,
        val birthDate: String? = null,
        val internationalCellNumber: String? = null,
        val altId: String? = null,
        val country: String? = null,
        val email: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val newEmail: String? = null,
        val password: String? = null,
        val phone: String? = null,
        val postalCode: String? = null,
        val sex: String? = null,
        val restrictionSettings: List<RestrictionSetting>? = null,
        val alertSettings: List<NotificationSetting>? = null,
        val loginEmail: String? = null
)
