/*
 * Reply to deal lookups: the error fields plus an optional list of deal details.
 */
package com.evrovia.allpointsrewards.model

class DealsResponse(
        override var ErrorCode: String? = null,
        override var ErrorMessage: String? = null,
        val Deals: List<DealDetailsResponse>? = null) : OniErrorInterface
