package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.Deal].
 *
 * Returns null if the element is not tagged "Deal", has no id or cannot be read.
 */
internal object DealCompanionJsonReader : (l_2) -> Dashboard.DeepLink.Deal? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.Deal? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      if (tagElement.stringOrNull() != "Deal") return null
      // If the id is absent or not a string, the !! throws and the catch returns null instead of a
      // Deal.
      Dashboard.DeepLink.Deal(data.a("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
