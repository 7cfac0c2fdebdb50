/*
 * Data holder for an earned reward's ids, name, string expiry date and retailer id; every field is
 * nullable.
 */
package com.evrovia.allpointsrewards.model

import androidx.annotation.Keep

@Keep
data class EarnedRewards(
                         val rewardId: String?,
                         val rewardEarnedId: String?,
                         val rewardExpiryDate: String?,
                         val rewardName: String?,
                         val retailerId: String?)
