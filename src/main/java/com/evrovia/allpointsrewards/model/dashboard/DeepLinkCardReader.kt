package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no card could be read.
class DeepLinkCardReader(
    private val fmap: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> Dashboard.DeepLink.CardType?,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.DeepLink.Card? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.DeepLink.Card? {
        // A card holds only its type, so a failed type read rewinds to the card's start.
        val start = cursor.offset
        val element = fmap(buffer, cursor)
        return when {
            element != null -> Dashboard.DeepLink.Card(element)
            else -> null.also { cursor.offset = start }
        }
    }
}
