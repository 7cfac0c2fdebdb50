package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.MobileID].
 *
 * Returns null if the element is not tagged "MobileID" or cannot be read.
 */
internal object MobileIdJsonReader : (JsonElement) -> Dashboard.DeepLink.MobileID? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.MobileID? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      // The tag must equal "MobileID" exactly; "MobileId" or any other casing is rejected with
      // null.
      if (tagElement.stringOrNull() != "MobileID") return null
      Dashboard.DeepLink.MobileID
    } catch (e: Exception) {
      null
    }
  }
}
