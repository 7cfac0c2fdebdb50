/*
 * Reads a ByteBuffer int at the cursor's absolute offset; a failed read yields null and leaves the
 * cursor unmoved.
 */
package app.binary

import app.bytes.intSize
import java.nio.ByteBuffer

object IntReader : (ByteBuffer, ReadCursor) -> Int? {
  override fun invoke(byteBuffer: ByteBuffer, cursor: ReadCursor): Int? {
    try {
      val next = byteBuffer.getInt(cursor.offset)
      cursor.offset += Int.intSize()
      return next

    } catch(e: Exception) {
      return null
    }
  }
}
