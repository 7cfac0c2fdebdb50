package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.CardsList].
 *
 * Returns null if the element is not tagged "CardsList" or cannot be read.
 */
internal object CardsListJsonReader : (l_2) -> Dashboard.DeepLink.CardsList? {
  /**
   * The tag is checked before anything else is built, so an element with any other tag yields null
   * rather than a CardsList.
   */
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.CardsList? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      if (tagElement.stringOrNull() != "CardsList") return null
      Dashboard.DeepLink.CardsList
    } catch (e: Exception) {
      null
    }
  }
}
