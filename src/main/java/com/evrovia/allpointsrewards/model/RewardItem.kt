/*
 * Holds one reward's fields as nullable strings that default to null, so an instance can be built
 * with any of them left out.
 */
package com.evrovia.allpointsrewards.model

data class RewardItem(
    val EarnedRewardId: String? = null,

    val RewardId: String? = null,

    val RewardOffer: String? = null,

    val RewardTitle: String? = null,

    val RewardTypeId: String? = null,

    val EarnStatus: String? = null,

    val EarnStatusMessage: String? = null,

    val RewardTypeName: String? = null,

    val RewardImage: String? = null,

    val LoyaltyConsumerId: String? = null,

    val Service: String? = null
)
