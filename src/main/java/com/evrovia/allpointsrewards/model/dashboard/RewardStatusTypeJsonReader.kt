/*
 * Maps the JSON strings Progress and Total to reward status types. Any other string or a number
 * yields null, and a non-primitive element makes stringOrNull throw, which the catch also converts
 * to null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RewardStatusTypeJsonReader : (JsonElement) -> Dashboard.RewardStatus.Type? {
   override operator fun invoke(jsonElement: JsonElement): Dashboard.RewardStatus.Type? {
      return try {
         when (jsonElement.stringOrNull()) {
            "Progress" -> Dashboard.RewardStatus.Type.Progress
            "Total" -> Dashboard.RewardStatus.Type.Total
            else -> null
         }
      } catch (e: Exception) {
         null
      }
   }
}
