/*
 * Turns any successful result of the inner byte parser into the Profile deep link; if the inner
 * parser returns null, the cursor is reset so no bytes are consumed.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

fun DeepLinkProfileFmapLambda(thisFmap: (ByteBuffer, ReadCursor) -> Any?): (ByteBuffer, ReadCursor) -> Any? = { byteBuffer, start ->
    val startOffset = start.offset
    val result: Dashboard.DeepLink.Profile? = thisFmap(byteBuffer, start)?.let {
        // Any inner result other than Unit makes this cast throw ClassCastException.
        it as Unit
        Dashboard.DeepLink.Profile
    }
    // Rewind the cursor when nothing was parsed
    if (result == null) {
        start.offset = startOffset
    }
    result
}
