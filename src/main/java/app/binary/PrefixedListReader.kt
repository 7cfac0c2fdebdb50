/*
 * Reads a count, then that many items with the item reader. Any failure gives null and puts the
 * cursor back where the count began.
 */
package app.binary

import java.nio.ByteBuffer

/**
 * Reads a list where the 4 bytes are the length of the list
 */
class PrefixedListReader<A>(
    private val countReader: (ByteBuffer, ReadCursor) -> Int?,
    private val itemReader: (ByteBuffer, ReadCursor) -> A?
) : (ByteBuffer, ReadCursor) -> List<A>? {

  override fun invoke(byteBuffer: ByteBuffer, cursor: ReadCursor): List<A>? {
    val initialOffset = cursor.offset
    val summary = countReader(byteBuffer, cursor)
    // A null count skips the item loop entirely.
    val result = summary?.let { readItems(it, byteBuffer, cursor) }
    if (result == null) {
      cursor.offset = initialOffset
    }

    return result
  }

  /**
   * A count of 0 gives the empty range 0..-1, so an empty list comes back.
   */
  private fun readItems(count: Int, byteBuffer: ByteBuffer, cursor: ReadCursor): List<A>? {
    val initialOffset = cursor.offset

    try {
      val result = mutableListOf<A>()
      for (i in 0..(count - 1)) {
        val next = itemReader(byteBuffer, cursor)

        if (next == null) {
          // This is the offset just after the count; invoke then rewinds past the count too.
          cursor.offset = initialOffset
          return null
        }

        result += next
      }

      return result
    } catch (e: Exception) {
      cursor.offset = initialOffset
      return null
    }
  }
}
