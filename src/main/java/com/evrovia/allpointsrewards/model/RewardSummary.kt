/*
 * Describes one retailer's reward summary, with SerializedName mapping the JSON keys to these
 * property names.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted arguments default to false for isParsed, zero for earnedRewardCount and null for the
 * rest.
 */
data class RewardSummary(
    @SerializedName("Info")
    val rewardInfo: List<RewardInfo>? = null,

    @SerializedName("LoyaltyRFID")
    val loyaltyRFID: String? = null,

    @SerializedName("RetailerId")
    val retailerId: String? = null,

    @SerializedName("Parsed")
    val isParsed: Boolean = false,

    @SerializedName("RetailerName")
    val retailerName: String? = null,

    @SerializedName("TagImageURL")
    val tagImageURL: String? = null,

    @SerializedName("EarnedRewardCount")
    val earnedRewardCount: Int = 0
)
