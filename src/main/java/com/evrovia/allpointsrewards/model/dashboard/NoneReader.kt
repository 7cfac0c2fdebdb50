/*
 * Produces the None deep link when the wrapped Unit reader returns non-null, and otherwise returns
 * null with the cursor offset restored to its value before the read.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class NoneReader(
  private val thisFmap: BindReader<Unit>
) : BindReader<Dashboard.DeepLink.None> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.None? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val deepLink = thisUnciphered?.let { _ ->
      Dashboard.DeepLink.None
    }

    if (deepLink == null) {
      // Rewind to where reading began.
      start.offset = position
    }

    return deepLink
  }
}
