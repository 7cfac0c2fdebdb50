package com.evrovia.allpointsrewards.model

/**
 * One catalog reward (an offer) with the consumer's progress on it and the items that can be
 * claimed with it. Every field may be absent.
 */
data class CatalogRewardsResponse(
        val id: String?,
        val title: String?,
        val description: String?,
        val status: String?,
        val expiration: String?,
        val pointsAccrued: Double?,
        val pointsAccruedMessage: String?,
        val closestPlaceDistanceInMiles: Double?,
        val withinClaimRadius: Boolean?,
        val media: Array<CatalogRewardMedia?>?,
        val links: Array<CatalogRewardsLink?>?,
        val barcodeItem: ClaimBarcodeItem?,
        val rewardItems: List<CatalogRewardItem>?
)
