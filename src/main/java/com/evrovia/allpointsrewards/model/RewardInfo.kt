/*
 * Reward info item. SerializedName maps the capitalized JSON keys to these camelCase properties,
 * each of which has a default.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class RewardInfo(
   @SerializedName("Count")
   val count: Int = 0,
   @SerializedName("ImageUrl")
   val imageUrl: String? = null,
   @SerializedName("InfoId")
   val infoId: String? = null,
   @SerializedName("Text")
   val text: String? = null
)
