package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.CheckIn].
 *
 * Returns null if the element is not tagged "CheckIn" or cannot be read.
 */
internal object CheckInJsonReader : (l_2) -> Dashboard.DeepLink.CheckIn? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.CheckIn? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      // Only an exact, case-sensitive "CheckIn" tag matches; any thrown exception while reading
      // also gives null.
      if (tagElement.stringOrNull() != "CheckIn") return null
      Dashboard.DeepLink.CheckIn
    } catch (e: Exception) {
      null
    }
  }
}
