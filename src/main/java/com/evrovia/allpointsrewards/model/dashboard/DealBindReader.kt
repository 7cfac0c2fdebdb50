/*
 * Reads an id String with the wrapped reader and builds a Deal deep link from it, while a null
 * read leaves the cursor at its starting offset and returns null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class DealBindReader(
  private val thisFmap: BindReader<String>
) : BindReader<Dashboard.DeepLink.Deal> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.Deal? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val uncurryThen = { id: String ->
      Dashboard.DeepLink.Deal(id)
    }

    return thisUnciphered?.let(uncurryThen)
      ?: run {
        // Rewind to where reading began.
        start.offset = position
        null
      }
  }
}
