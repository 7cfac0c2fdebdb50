package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.CatalogReward].
 *
 * Returns null if the element is not tagged "CatalogReward", has no id or cannot be read.
 */
internal object CatalogRewardCompanionJsonReader : (l_2) -> Dashboard.DeepLink.CatalogReward? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.CatalogReward? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      if (tagElement.stringOrNull() != "CatalogReward") return null
      // A missing or non-string id makes the !! throw, and the catch turns that into null, so an
      // empty id is never substituted.
      Dashboard.DeepLink.CatalogReward(data.a("id").stringOrNull()!!)
    } catch (e: Exception) {
      null
    }
  }
}
