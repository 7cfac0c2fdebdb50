/*
 * Reads a carousel as an id string followed by its content, handing the id to
 * CarouselContentReader for the second step.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no carousel could be read.
class CarouselIdReader(
    private val bind: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> String?,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Carousel? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Carousel? {
        val start = cursor.offset
        val element = bind(buffer, cursor)
        val result = when {
            element != null -> CarouselContentReader(Dashboard.Carousel.Content.reader, element)(buffer, cursor)
            else -> null
        }
        // If the content cannot be read, the cursor returns to before the id, so a failed carousel
        // read consumes nothing.
        return result ?: null.also { cursor.offset = start }
    }
}
