/*
 * Maps a non-null Unit from the wrapped reader to the CheckIn deep link, and otherwise restores
 * the cursor offset and returns null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class CheckInReader(
  private val thisFmap: BindReader<Unit>
) : BindReader<Dashboard.DeepLink.CheckIn> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.CheckIn? {
    // Saved first, since the inner read may move the offset before it fails.
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val deepLink = thisUnciphered?.let { _ ->
      Dashboard.DeepLink.CheckIn
    }

    if (deepLink == null) {
      // Rewind to where reading began.
      start.offset = position
    }

    return deepLink
  }
}
