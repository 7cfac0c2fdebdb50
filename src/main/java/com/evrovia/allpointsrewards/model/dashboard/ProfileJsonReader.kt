package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.Profile].
 *
 * Returns null if the element is not tagged "Profile" or cannot be read.
 */
internal object ProfileJsonReader : (JsonElement) -> Dashboard.DeepLink.Profile? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Profile? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      // Only an exact "Profile" tag matches; a missing tag, another tag, or any exception while
      // reading gives null.
      if (tagElement.stringOrNull() != "Profile") return null
      Dashboard.DeepLink.Profile
    } catch (e: Exception) {
      null
    }
  }
}
