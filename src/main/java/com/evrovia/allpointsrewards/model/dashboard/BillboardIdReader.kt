/*
 * Starts a three-step billboard read: an id string, then an image, then a deep link, with each
 * step handing what it read to the next reader.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no billboard could be read.
class BillboardIdReader(
    private val bind: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> String?,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Billboard? {
        val start = cursor.offset
        val element = bind(buffer, cursor)
        val result = when {
            element != null -> BillboardImageLinkReader(Dashboard.Image.reader, element)(buffer, cursor)
            else -> null
        }
        // Resetting to the offset taken before the id undoes every byte the chain consumed when
        // any later step fails.
        return result ?: null.also { cursor.offset = start }
    }
}
