package app.bytes

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

// Shared buffer used to encode ints before they are written to a stream.
private val scratch: ByteBuffer = ByteBuffer.allocate(8)

/**
 * Runs this writer fully before the given one, so their bytes appear in that order on the same
 * stream.
 */
infix fun Writer.andThen(writer: Writer): Writer = { ba ->
    this(ba); writer(ba)
}

/**
 * Runs the writer against a fresh in-memory stream and returns everything it wrote.
 */
fun Writer.toByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    this(stream)

    return stream.toByteArray()
}

fun Int.Companion.intSize(): Int = Integer.BYTES

/**
 * Uses big-endian order, the ByteBuffer default, so 1 is written as 00 00 00 01; only the first 4
 * of the 8 scratch bytes are sent.
 */
fun writeInt(value: Int): Writer = { ba ->
    ba.write(scratch.putInt(0, value).array(), 0, Int.intSize())
}

// Writes the UTF-8 bytes of the string, prefixed with their count.
fun writeString(value: String): Writer = { ba ->
    val bytes = value.toByteArray()
    val length = writeInt(bytes.size) andThen BytesWriter(bytes)

    length(ba)
}

// Writes the element count, then each element in order.
fun <A : Writable> writeList(items: List<A>): Writer = writeInt(items.size) andThen { ba ->
    for (w in items) w.writer()(ba)
}
