/*
 * Request body for claims; rewardEarnedId defaults to null.
 */
package com.evrovia.allpointsrewards.model

data class ClaimsPostBody(
    val latitude: String?,
    val longitude: String?,
    val accuracy: String?,
    val rewardEarnedId: String? = null
)
