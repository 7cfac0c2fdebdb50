/*
 * Holds a deals-by-category reply: the error fields plus a deal list, which stays null unless it
 * is set.
 */
package com.evrovia.allpointsrewards.model

data class DealsByCategoryResponse(override val ErrorCode: String? = null,
                                   override val ErrorMessage: String? = null,
                                   var Deals: List<DealDetailsResponse>? = null) : OniErrorInterface
