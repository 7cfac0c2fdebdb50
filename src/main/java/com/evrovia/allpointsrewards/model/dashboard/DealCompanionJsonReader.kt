package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.Deal].
 *
 * Returns null if the element is not tagged "Deal", has no id or cannot be read.
 */
internal object DealCompanionJsonReader : (JsonElement) -> Dashboard.DeepLink.Deal? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Deal? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      if (tagElement.stringOrNull() != "Deal") return null
      // If the id is absent or not a string, the !! throws and the catch returns null instead of a
      // Deal.
      Dashboard.DeepLink.Deal(data.get("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
