package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.MobilePay].
 *
 * Returns null if the element is not tagged "MobilePay" or cannot be read.
 */
internal object MobilePayJsonReader : (JsonElement) -> Dashboard.DeepLink.MobilePay? {
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.MobilePay? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      // Any tag other than "MobilePay", a missing tag, or an exception while reading all give
      // null.
      if (tagElement.stringOrNull() != "MobilePay") return null
      Dashboard.DeepLink.MobilePay
    } catch (e: Exception) {
      null
    }
  }
}
