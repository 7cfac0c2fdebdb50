/*
 * Yields the MobilePay deep link whenever the wrapped Unit reader returns non-null, leaving the
 * cursor where that read moved it, while a null read rewinds the cursor to the saved offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class MobilePayReader(
  private val thisFmap: BindReader<Unit>
) : BindReader<Dashboard.DeepLink.MobilePay> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.MobilePay? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val deepLink = thisUnciphered?.let { _ ->
      Dashboard.DeepLink.MobilePay
    }

    if (deepLink == null) {
      // Rewind to where reading began.
      start.offset = position
    }

    return deepLink
  }
}
