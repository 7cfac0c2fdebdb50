/*
 * Middle step of the reward-status byte parser, holding the id already read: thisBind reads the
 * status type, then RewardStatusTypeBindLambda reads a trailing string and builds the RewardStatus
 * using this instance's id. If either read fails, the offset returns to where the type read began.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.stringReader
import app.binary.ReadCursor
import java.nio.ByteBuffer

class RewardStatusIdBindLambda(private val thisBind : (ByteBuffer, ReadCursor) -> Any?,
internal val id : String) : (ByteBuffer, ReadCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Any? {
        val startOffset = start.offset
        val result : Any? = thisBind(byteBuffer, start)?.let { type ->
            // Type is known, read the trailing string next
            val reasonReader : (ByteBuffer, ReadCursor) -> String? = String.stringReader()
            RewardStatusTypeBindLambda(reasonReader, type as Dashboard.RewardStatus.Type, this).invoke(byteBuffer, start)
        }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        return result
    }
}
