/*
 * Middle step of the billboard chain: reads an image and passes it, with the id from the caller,
 * to BillboardLinkReader, which reads the deep link.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no billboard could be read.
class BillboardImageLinkReader(
    private val bind: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> Dashboard.Image?,
    private val id: String,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Billboard? {
        val start = cursor.offset
        val element = bind(buffer, cursor)
        val result = when {
            // The id is passed along unchanged so that the final step can build the whole
            // billboard.
            element != null -> BillboardLinkReader(Dashboard.DeepLink.reader, element, id)(buffer, cursor)
            else -> null
        }
        // A missing deep link rewinds past the image too, so on failure the caller sees no bytes
        // consumed by this step.
        return result ?: null.also { cursor.offset = start }
    }
}
