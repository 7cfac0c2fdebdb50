package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

/**
 * A JSON reader function for a [Dashboard.DeepLink.CardsList].
 *
 * Returns null if the element is not tagged "CardsList" or cannot be read.
 */
internal object CardsListJsonReader : (JsonElement) -> Dashboard.DeepLink.CardsList? {
  /**
   * The tag is checked before anything else is built, so an element with any other tag yields null
   * rather than a CardsList.
   */
  override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.CardsList? {
    return try {
      val data = jsonElement.asJsonObject
      val tagElement = data.get("tag")
      if (tagElement.stringOrNull() != "CardsList") return null
      Dashboard.DeepLink.CardsList
    } catch (e: Exception) {
      null
    }
  }
}
