package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.MobileID].
 *
 * Returns null if the element is not tagged "MobileID" or cannot be read.
 */
internal object MobileIdJsonReader : (l_2) -> Dashboard.DeepLink.MobileID? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.MobileID? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      // The tag must equal "MobileID" exactly; "MobileId" or any other casing is rejected with
      // null.
      if (tagElement.stringOrNull() != "MobileID") return null
      Dashboard.DeepLink.MobileID
    } catch (e: Exception) {
      null
    }
  }
}
