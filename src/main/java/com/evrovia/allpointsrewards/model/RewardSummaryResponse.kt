/*
 * Combines reward summaries, default tags and loyalty flags with the shared error fields.
 */
package com.evrovia.allpointsrewards.model

import java.util.ArrayList

/**
 * The loyalty flags are nullable, so null must be handled apart from false.
 */
data class RewardSummaryResponse(

    override val ErrorCode: String?,

    override val ErrorMessage: String?,

    val DefaultTags: DefaultTags?,

    val RewardSummary: ArrayList<RewardSummary>?,

    val IsLoyaltyProgramPresent: Boolean?,

    val IsLoyaltyIDAdded: Boolean?

) : OniErrorInterface
