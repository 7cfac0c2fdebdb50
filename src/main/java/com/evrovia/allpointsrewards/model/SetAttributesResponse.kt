/*
 * Gson model for a set-attributes reply, where @SerializedName maps capitalised JSON keys onto
 * camelCase properties. Every property has a default, so the class can be built with no arguments.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SetAttributesResponse(
        @SerializedName("ErrorCode") val errorCode: String? = null,
        @SerializedName("ErrorMessage") val errorMessage: String? = null,
        @SerializedName("Message") val message: String? = null,
        @SerializedName("TimeInterval") val timeInterval: String? = null,
        @SerializedName("IsPushNotificationOn") val isPushNotificationOn: Boolean = false
)
