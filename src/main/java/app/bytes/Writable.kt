/*
 * A Writer is a function given a byte output stream; Writable types supply one.
 */
package app.bytes

import java.io.ByteArrayOutputStream

typealias Writer = (ByteArrayOutputStream) -> Unit

interface Writable {
    fun writer(): Writer
}
