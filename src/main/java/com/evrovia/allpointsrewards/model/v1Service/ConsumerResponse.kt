/*
 * Consumer record emitted by the ConsumerService calls, with ConsumerBody's profile fields and
 * setting lists plus addressLine2, loginId, guid and utcCreateDate.
 */
package com.evrovia.allpointsrewards.model.v1Service

/**
 * Every field is nullable, but only the last three have defaults, so code that builds one must
 * pass the first thirteen explicitly.
 */
data class ConsumerResponse(
        val addressLine1: String?,
        val addressLine2: String?,
        val loginId: Int?,
        val birthDate: String?,
        val internationalCellNumber: String?,
        val altId: String?,
        val country: String?,
        val email: String?,
        val firstName: String?,
        val guid: String?,
        val lastName: String?,
        val postalCode: String?,
        val sex: String?,
        val restrictionSettings: List<RestrictionSetting>? = null,
        val alertSettings: List<NotificationSetting>? = null,
        val utcCreateDate: String? = null
)
