/*
 * Builds a reward status from a JSON object tagged RewardStatus, requiring string id and rewardId
 * fields and a type decoded by the type's JSON reader. A wrong tag returns null directly, and a
 * missing or invalid field throws, which the catch turns into null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RewardStatusJsonReader : (JsonElement) -> Dashboard.RewardStatus? {
   override operator fun invoke(jsonElement: JsonElement): Dashboard.RewardStatus? {
      try {
         val obj = jsonElement.asJsonObject
         if (obj["tag"].stringOrNull() != "RewardStatus") return null
         return Dashboard.RewardStatus(
            id = obj["id"].stringOrNull() ?: throw NullPointerException(),
            type = Dashboard.RewardStatus.Type.jsonReader(obj["type"]) ?: throw NullPointerException(),
            rewardId = obj["rewardId"].stringOrNull() ?: throw NullPointerException()
         )
      } catch (e: Exception) {
         return null
      }
   }
}
