/*
 * Reward item list plus the shared error fields that oniErrorSingle checks for failure.
 */
package com.evrovia.allpointsrewards.model

data class MyRewardResponse(
        val RewardItems: List<RewardItem>?,
        override val ErrorCode: String?,
        override val ErrorMessage: String?) : OniErrorInterface
