/*
 * Reader that always fails by yielding null and never moves the cursor.
 */
package app.binary

import java.nio.ByteBuffer

object VoidReader : (ByteBuffer, ReadCursor) -> Void? {
  override operator fun invoke(byteBuffer: ByteBuffer, cursor: ReadCursor): Void? {
    return null
  }
}
