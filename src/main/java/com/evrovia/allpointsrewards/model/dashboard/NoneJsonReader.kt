package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.None].
 *
 * Returns null if the element is not tagged "None" or cannot be read.
 */
internal object NoneJsonReader : (JsonElement) -> Dashboard.DeepLink.None? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.None? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      // The string "None" is a real tag, so a null result means the element did not match, not a
      // None link.
      if (tagElement.stringOrNull() != "None") return null
      Dashboard.DeepLink.None
    } catch (e: Exception) {
      null
    }
  }
}
