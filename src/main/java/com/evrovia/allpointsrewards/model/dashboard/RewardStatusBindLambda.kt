package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

/**
 * Entry point for a reward status: it reads the id, then chains to the type and reason steps.
 */
fun RewardStatusBindLambda(thisBind : (ByteBuffer, ReadCursor) -> Any?) : (ByteBuffer, ReadCursor) -> Any? =
    { byteBuffer, start ->
        val startOffset = start.offset
        val result : Any? = thisBind(byteBuffer, start)?.let { id ->
            // Id is known, read the status type next
            val typeReader : (ByteBuffer, ReadCursor) -> Dashboard.RewardStatus.Type? = Dashboard.RewardStatus.Type.reader
            // The id must be a String; any other non-null value throws on the cast.
            RewardStatusIdBindLambda(typeReader, id as String).invoke(byteBuffer, start)
        }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            // If any of the three fields is missing, the cursor returns to before the id, so the
            // read is all or nothing.
            start.offset = startOffset
        }
        result
    }
