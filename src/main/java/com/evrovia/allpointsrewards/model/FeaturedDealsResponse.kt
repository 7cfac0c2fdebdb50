/*
 * Carries a nullable list of featured deals plus the error code and message that OniErrorInterface
 * requires.
 */
package com.evrovia.allpointsrewards.model

data class FeaturedDealsResponse(val Deals: MutableList<DealDetailsResponse>?,
                                 override val ErrorCode: String?,
                                 override val ErrorMessage: String?) : OniErrorInterface
