/*
 * Writer appending every byte of a fixed array to the given stream.
 */
package app.bytes

import java.io.ByteArrayOutputStream

internal class BytesWriter(private val bytes: ByteArray) : Writer {
    override fun invoke(byteArrayOut: ByteArrayOutputStream) {
        byteArrayOut.write(bytes, 0, bytes.size)
    }
}
