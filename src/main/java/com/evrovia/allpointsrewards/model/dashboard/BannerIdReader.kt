/*
 * Reads a banner in two steps: the bound reader yields an id string, then BannerFromImageReader
 * reads the image that follows it and pairs the two.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no banner could be read.
class BannerIdReader(
    private val bind: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> String?,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Banner? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Banner? {
        val start = cursor.offset
        val element = bind(buffer, cursor)
        val result = when {
            element != null -> BannerFromImageReader(Dashboard.Image.reader, element)(buffer, cursor)
            else -> null
        }
        // This resets to the offset taken before the id, so a failed image read also undoes the
        // bytes the id used.
        return result ?: null.also { cursor.offset = start }
    }
}
