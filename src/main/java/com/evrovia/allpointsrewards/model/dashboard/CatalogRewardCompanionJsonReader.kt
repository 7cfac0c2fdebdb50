package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.CatalogReward].
 *
 * Returns null if the element is not tagged "CatalogReward", has no id or cannot be read.
 */
internal object CatalogRewardCompanionJsonReader : (JsonElement) -> Dashboard.DeepLink.CatalogReward? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.CatalogReward? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      if (tagElement.stringOrNull() != "CatalogReward") return null
      // A missing or non-string id makes the !! throw, and the catch turns that into null, so an
      // empty id is never substituted.
      Dashboard.DeepLink.CatalogReward(data.get("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
