/*
 * Pairs reward types with the shared error fields, and is open for subclassing.
 */
package com.evrovia.allpointsrewards.model

open class RewardListResponse(
    override val ErrorCode: String?,
    override val ErrorMessage: String?,

    val RewardType: List<RewardsType>?

) : OniErrorInterface
