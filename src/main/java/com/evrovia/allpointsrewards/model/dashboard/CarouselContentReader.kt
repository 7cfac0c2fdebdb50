/*
 * Last step of the carousel read: reads the content value and pairs it with the id read before it.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no carousel could be read.
class CarouselContentReader(
    private val fmap: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> Dashboard.Carousel.Content?,
    private val id: String,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Carousel? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Carousel? {
        // This offset is after the id, so a failed content read rewinds only its own bytes;
        // CarouselIdReader rewinds past the id.
        val start = cursor.offset
        val element = fmap(buffer, cursor)
        return when {
            element != null -> Dashboard.Carousel(id, element)
            else -> null.also { cursor.offset = start }
        }
    }
}
