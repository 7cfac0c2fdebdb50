/*
 * Reads an id String with the wrapped reader and wraps it as a Place deep link, and on a null read
 * the cursor goes back to its saved offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class PlaceBindReader(
  private val thisFmap: BindReader<String>
) : BindReader<Dashboard.DeepLink.Place> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.Place? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val uncurryThen = { id: String ->
      Dashboard.DeepLink.Place(id)
    }

    return thisUnciphered?.let(uncurryThen)
      ?: run {
        // Rewind to where reading began.
        start.offset = position
        null
      }
  }
}
