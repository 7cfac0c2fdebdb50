/*
 * Holds a parsed check-in reply; every field is nullable, so a reply lacking any key still fits,
 * and errorCode and errorMessage satisfy OniErrorInterfaceForApi2 for uniform error handling.
 */
package com.evrovia.allpointsrewards.model

data class CheckInPlaceResponse(
        val checkInMessage: String?,
        val secondsToNextCheckIn: Int?,
        val rewardPoints: Int?,
        override val errorCode: String?,
        override val errorMessage: String?,
        val infoId: String?,
        val leftButtonText: String?,
        val messageHeader: String?,
        val rightButtonText: String?,
        val placeId: String?,
        val redirectionScreen: Int?,
        val placeName: String?,
        val rewardInfo: CheckinRewardInfo?,
        val earnedRewards: List<EarnedRewards>?,
        val programRetailerName: String?
) : OniErrorInterfaceForApi2
