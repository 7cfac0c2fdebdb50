/*
 * Nullable deal list plus the ErrorCode and ErrorMessage fields OniErrorInterface requires.
 */
package com.evrovia.allpointsrewards.model

import androidx.annotation.Keep

@Keep
data class FavoriteDealsResponse(

        val Deals: List<DealDetailsResponse>?,

        override val ErrorCode: String?,

        override val ErrorMessage: String?

) : OniErrorInterface
