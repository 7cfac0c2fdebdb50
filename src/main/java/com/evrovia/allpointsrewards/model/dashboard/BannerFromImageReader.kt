package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

// Moves the cursor back to where reading began when no banner could be read.
class BannerFromImageReader(
    private val fmap: (buffer: ByteBuffer,
                       cursor: ReadCursor) -> Dashboard.Image?,
    private val id: String,
) : (@JvmSuppressWildcards ByteBuffer, @JvmSuppressWildcards ReadCursor) -> Dashboard.Banner? {
    override fun invoke(buffer: ByteBuffer, cursor: ReadCursor): Dashboard.Banner? {
        // The offset is saved before the image read, so a failed read leaves the cursor where this
        // reader was called and the caller can try another reader.
        val start = cursor.offset
        val element = fmap(buffer, cursor)
        return when {
            // The id was read earlier by the caller; this reader only adds the image.
            element != null -> Dashboard.Banner(id, element)
            else -> null.also { cursor.offset = start }
        }
    }
}
