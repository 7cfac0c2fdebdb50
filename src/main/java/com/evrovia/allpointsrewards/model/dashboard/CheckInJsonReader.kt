package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.CheckIn].
 *
 * Returns null if the element is not tagged "CheckIn" or cannot be read.
 */
internal object CheckInJsonReader : (JsonElement) -> Dashboard.DeepLink.CheckIn? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.CheckIn? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      // Only an exact, case-sensitive "CheckIn" tag matches; any thrown exception while reading
      // also gives null.
      if (tagElement.stringOrNull() != "CheckIn") return null
      Dashboard.DeepLink.CheckIn
    } catch (e: Exception) {
      null
    }
  }
}
