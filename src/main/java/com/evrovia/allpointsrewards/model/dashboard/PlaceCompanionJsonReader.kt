package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.Place].
 *
 * Returns null if the element is not tagged "Place", has no id or cannot be read.
 */
internal object PlaceCompanionJsonReader : (l_2) -> Dashboard.DeepLink.Place? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.Place? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      if (tagElement.stringOrNull() != "Place") return null
      // A missing or non-string id makes the !! throw, and the catch turns that into null rather
      // than a Place.
      Dashboard.DeepLink.Place(data.a("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
