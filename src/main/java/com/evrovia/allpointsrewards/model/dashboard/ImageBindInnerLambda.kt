/*
 * Last step of the image byte parser: reads the height through the given parser and builds a
 * Dashboard.Image from it, the width captured earlier and the url held by the outer
 * ImageBindLambda.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class ImageBindInnerLambda(private val thisFmap : (ByteBuffer, ReadCursor) -> Any?,
private val width : Int, private val outer : ImageBindLambda) : (ByteBuffer, ReadCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Any? {
        val startOffset = start.offset
        val result : Dashboard.Image? = thisFmap(byteBuffer, start)?.let { height ->
            Dashboard.Image(url = outer.url, width = width, height = height as Int)
        }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        return result
    }
}
