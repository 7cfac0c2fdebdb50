/*
 * Pairs a mutable reward list with the shared error fields.
 */
package com.evrovia.allpointsrewards.model

class RewardList(
    override val ErrorCode: String?,
    override val ErrorMessage: String?,

    var Reward: List<RewardDetails>?

) : OniErrorInterface
