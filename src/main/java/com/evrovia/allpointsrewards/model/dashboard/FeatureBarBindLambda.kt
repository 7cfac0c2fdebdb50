/*
 * Wraps a byte parser whose String result becomes the id of a FeatureBar; when the inner parser
 * returns null, the cursor goes back to its starting offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

fun FeatureBarBindLambda(thisFmap : (ByteBuffer, ReadCursor) -> Any?) : (ByteBuffer, ReadCursor) -> Any? =
    { byteBuffer, start ->
        val startOffset = start.offset
        val result : Dashboard.FeatureBar? = thisFmap(byteBuffer, start)?.let { Dashboard.FeatureBar(it as String) }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        result
    }
