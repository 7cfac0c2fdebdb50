/*
 * First step of the image byte parser, with the url given at construction: thisBind reads the
 * width, then ImageBindInnerLambda reads the height and builds the image using this instance's
 * url. A failure at either step restores the offset from before the width.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.intReader
import app.binary.ReadCursor
import java.nio.ByteBuffer

class ImageBindLambda(private val thisBind : (ByteBuffer, ReadCursor) -> Any?,
internal val url : String) : (ByteBuffer, ReadCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Any? {
        val startOffset = start.offset
        val result : Any? = thisBind(byteBuffer, start)?.let { width ->
            // Width is known, read the height next
            val heightReader : (ByteBuffer, ReadCursor) -> Int? = Int.intReader()
            ImageBindInnerLambda(heightReader, width as Int, this).invoke(byteBuffer, start)
        }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        return result
    }
}
