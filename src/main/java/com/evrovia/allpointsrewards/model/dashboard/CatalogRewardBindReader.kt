/*
 * Reads a String with the wrapped reader and wraps it as a CatalogReward deep link, so an id read
 * as "A1" yields CatalogReward("A1").
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class CatalogRewardBindReader(
  private val thisFmap: BindReader<String>
) : BindReader<Dashboard.DeepLink.CatalogReward> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.CatalogReward? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val uncurryThen = { id: String ->
      Dashboard.DeepLink.CatalogReward(id)
    }

    // The rewind branch runs only when the string read returned null.
    return thisUnciphered?.let(uncurryThen)
      ?: run {
        // Rewind to where reading began.
        start.offset = position
        null
      }
  }
}
