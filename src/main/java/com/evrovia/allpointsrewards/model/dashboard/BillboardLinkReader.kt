/*
 * Final step of the billboard chain: reads a deep link and combines it with the image and id read
 * earlier into a billboard.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no billboard could be read.
class BillboardLinkReader(
    private val fmap: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> Dashboard.DeepLink?,
    private val image: Dashboard.Image,
    private val id: String,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Billboard? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Billboard? {
        // This start is the offset after the image, so a reset here only undoes the deep-link
        // read; the earlier steps rewind the rest.
        val start = cursor.offset
        val element = fmap(buffer, cursor)
        return when {
            element != null -> Dashboard.Billboard(id, image, element)
            else -> null.also { cursor.offset = start }
        }
    }
}
