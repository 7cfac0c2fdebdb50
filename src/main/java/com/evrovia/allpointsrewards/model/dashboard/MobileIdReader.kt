/*
 * Converts a successful Unit read by the wrapped reader into the MobileID deep link, and when that
 * read returns null, the cursor offset is reset and null is returned.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class MobileIdReader(
  private val thisFmap: BindReader<Unit>
) : BindReader<Dashboard.DeepLink.MobileID> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.MobileID? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val deepLink = thisUnciphered?.let { _ ->
      Dashboard.DeepLink.MobileID
    }

    if (deepLink == null) {
      // Rewind to where reading began.
      start.offset = position
    }

    return deepLink
  }
}
