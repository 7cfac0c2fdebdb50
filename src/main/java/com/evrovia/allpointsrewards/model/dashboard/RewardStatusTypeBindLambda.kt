/*
 * Final step of the reward-status byte parser: the string read by thisFmap is stored as rewardId,
 * alongside the given type and the id held by the outer RewardStatusIdBindLambda. On failure this
 * step restores its own starting offset, and the outer steps then restore theirs.
 */
package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

class RewardStatusTypeBindLambda(private val thisFmap : (ByteBuffer, ReadCursor) -> Any?,
private val type : Dashboard.RewardStatus.Type, private val outer : RewardStatusIdBindLambda) : (ByteBuffer, ReadCursor) -> Any? {

    override fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Any? {
        val startOffset = start.offset
        val result : Dashboard.RewardStatus? = thisFmap(byteBuffer, start)?.let { reason ->
            Dashboard.RewardStatus(id = outer.id, type = type, rewardId = reason as String)
        }
        // Rewind the cursor when nothing was parsed
        if (result == null) {
            start.offset = startOffset
        }
        return result
    }
}
