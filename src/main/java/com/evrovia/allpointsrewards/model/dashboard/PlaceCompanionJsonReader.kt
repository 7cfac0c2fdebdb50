package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.Place].
 *
 * Returns null if the element is not tagged "Place", has no id or cannot be read.
 */
internal object PlaceCompanionJsonReader : (JsonElement) -> Dashboard.DeepLink.Place? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Place? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      if (tagElement.stringOrNull() != "Place") return null
      // A missing or non-string id makes the !! throw, and the catch turns that into null rather
      // than a Place.
      Dashboard.DeepLink.Place(data.get("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
