/*
 * Wraps a byte parser whose String result becomes the url of a Web deep link; when the inner
 * parser returns null, the cursor goes back to its starting offset.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

fun DeepLinkWebBindLambda(thisFmap : (ByteBuffer, ReadCursor) -> Any?) : (ByteBuffer, ReadCursor) -> Any? =
    { byteBuffer, start ->
        val startOffset = start.offset
        val result : Dashboard.DeepLink.Web? = thisFmap(byteBuffer, start)?.let { Dashboard.DeepLink.Web(it as String) }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        result
    }
