package app.binary

import java.nio.ByteBuffer

/**
 * A generic BinaryReader that reads directly from a ByteBuffer
 */
typealias BinaryReader<A> = (buffer: ByteBuffer, index: ReadCursor) -> A?

/**
 * reads a string from the binary
 */
fun String.Companion.stringReader(): BinaryReader<String> {
  val countReader = Int.intReader().prefixedCount()

  // Reads a length prefix, then that many UTF-8 bytes; on failure the cursor goes back before the
  // prefix.
  return fun(byteBuffer: ByteBuffer, cursor: ReadCursor): String? {
    val initialOffset = cursor.offset

    val count = countReader(byteBuffer, cursor)
    val result = count?.let { fixedLengthString(it)(byteBuffer, cursor) }
    if (result == null) {
      cursor.offset = initialOffset
    }

    return result
  }
}

/**
 * reads a list from the binary
 */
fun <A> BinaryReader<A>.listReader(): BinaryReader<List<A>> {
  // The count must be non-negative; a negative prefix fails before any item is read.
  return PrefixedListReader(Int.intReader().prefixedCount(), this)
}

/**
 * Always yields Unit and consumes no bytes.
 */
val unitReader = Unit.pureReader()
val voidReader = VoidReader::invoke

/**
 * function that creates a BinaryReader from a pure value
 */
fun <A> A.pureReader(): BinaryReader<A> {
  // Never fails unless the value itself is null, and never moves the cursor.
  return { _, _ -> this }
}

/**
 * A BinaryReader that always fails and consumes no bytes.
 */
fun <A> fail(): BinaryReader<A> {
  return { _, _ -> null }
}

/**
 * Runs this reader, then the reader [next] builds from its value; if either fails the cursor goes
 * back to where this reader started.
 */
fun <A, B> BinaryReader<A>.bind(next: (A) -> BinaryReader<B>): BinaryReader<B> {
  return fun(byteBuffer: ByteBuffer, cursor: ReadCursor): B? {
    val initialOffset = cursor.offset

    val result = this(byteBuffer, cursor)?.let { next(it)(byteBuffer, cursor) }
    if (result == null) {
      cursor.offset = initialOffset
    }

    return result
  }
}

/**
 * Maps the value this reader yields with [f]; a failure stays a failure.
 */
fun <A, B> BinaryReader<A>.fmap(f: (A) -> B): BinaryReader<B> {
  return bind { f(it).pureReader() }
}

/**
 * function that creates a BinaryReader for Int values
 */
fun Int.Companion.intReader(): BinaryReader<Int> {
  return IntReader::invoke
}

private fun ((ByteBuffer, ReadCursor) -> Int?).prefixedCount(): ((ByteBuffer, ReadCursor) -> Int?) {
  return fun(byteBuffer: ByteBuffer, cursor: ReadCursor): Int? {
    val initialOffset = cursor.offset
    val count: Int? = this(byteBuffer, cursor)

    // Null or negative counts both become null, e.g. -1 fails rather than reading zero items.
    val sanitized = when (count?.let { it >= 0 }) {
      true -> count
      else -> null
    }

    if (sanitized == null) {
      cursor.offset = initialOffset
    }

    return sanitized
  }
}

/**
 * Runs the first BinaryReader that is a success, or fails if none passed
 */
fun <A> firstOf(vararg readers: BinaryReader<A>): BinaryReader<A> {
  return fun(byteBuffer: ByteBuffer, cursor: ReadCursor): A? {
    var result: A? = null
    // Each failed reader is expected to restore the cursor, so the next starts at the same offset.
    for (reader in readers) {
      val next = reader(byteBuffer, cursor)

      if (next != null) {
        result = next
        break
      }
    }

    // Null when every reader failed, including when no readers were given.
    return result
  }
}

fun <A> BinaryReader<A>.fromByteArray(byteArray: ByteArray): A? {
  val cursor = ReadCursor(0)
  val buffer = ByteBuffer.wrap(byteArray, 0, byteArray.size)
  val result = this(buffer, cursor)

  // Succeeds only if every byte was consumed; trailing bytes, e.g. 9 of 10 read, give null.
  if (cursor.offset != byteArray.size) {
    return null
  }

  return result
}

private fun fixedLengthString(length: Int): BinaryReader<String> {
  return { buffer, offset ->
    try {
      // Reads the backing array directly, which throws for buffers without one and ignores any
      // array offset.
      val array: ByteArray = buffer.array()
      // A length running past the array throws and gives null with the cursor unmoved.
      val next: String = String(array, offset.offset, length, Charsets.UTF_8)
      offset.offset += length
      next

    } catch (e: Exception) {
      null
    }
  }
}
