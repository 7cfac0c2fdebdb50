package com.evrovia.allpointsrewards.model.dashboard

import i.b.c.l_2

/**
 * A JSON reader function for a [Dashboard.DeepLink.MobilePay].
 *
 * Returns null if the element is not tagged "MobilePay" or cannot be read.
 */
internal object MobilePayJsonReader : (l_2) -> Dashboard.DeepLink.MobilePay? {
  override fun invoke(jsonElement: l_2): Dashboard.DeepLink.MobilePay? {
    return try {
      val data = jsonElement.d()
      val tagElement = data.a("tag")
      // Any tag other than "MobilePay", a missing tag, or an exception while reading all give
      // null.
      if (tagElement.stringOrNull() != "MobilePay") return null
      Dashboard.DeepLink.MobilePay
    } catch (e: Exception) {
      null
    }
  }
}
