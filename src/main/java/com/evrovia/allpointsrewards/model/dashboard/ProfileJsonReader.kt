package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.Profile].
 *
 * Returns null if the element is not tagged "Profile" or cannot be read.
 */
internal object ProfileJsonReader : (l_2) -> Dashboard.DeepLink.Profile? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.Profile? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      // Only an exact "Profile" tag matches; a missing tag, another tag, or any exception while
      // reading gives null.
      if (tagElement.stringOrNull() != "Profile") return null
      Dashboard.DeepLink.Profile
    } catch (e: Exception) {
      null
    }
  }
}
