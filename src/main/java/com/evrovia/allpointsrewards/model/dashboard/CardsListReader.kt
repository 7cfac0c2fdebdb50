/*
 * Turns a successful Unit read from the wrapped reader into the CardsList deep link, and on a null
 * result puts the cursor offset back to its starting value.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

/**
 * Takes a buffer and a shared cursor whose offset a read may move, and returns null when there is
 * no match.
 */
typealias BindReader<A> = (@ParameterName("byteBuffer") ByteBuffer, @ParameterName("start") ReadCursor) -> A?

class CardsListReader(
  private val thisFmap: BindReader<Unit>
) : BindReader<Dashboard.DeepLink.CardsList> {

  override fun invoke(
    byteBuffer: ByteBuffer,
    start: ReadCursor
  ): Dashboard.DeepLink.CardsList? {
    val position = start.offset
    val thisUnciphered = thisFmap(byteBuffer, start)

    val deepLink = thisUnciphered?.let { _ ->
      Dashboard.DeepLink.CardsList
    }

    if (deepLink == null) {
      // Rewind to where reading began.
      start.offset = position
    }

    return deepLink
  }
}
