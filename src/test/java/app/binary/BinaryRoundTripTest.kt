/*
 * Writes values with the app.bytes writers and checks what the app.binary readers make of those
 * bytes: a list comes back whole, and bad input yields null while leaving a following alternative
 * reader able to start where it began.
 */
package app.binary

import app.bytes.Writable
import app.bytes.Writer
import app.bytes.andThen
import app.bytes.toByteArray
import app.bytes.writeInt
import app.bytes.writeList
import app.bytes.writeString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The dashboard widget cache writes with app.bytes and reads back with app.binary. */
class BinaryRoundTripTest {

    /**
     * Adapts a string to Writable through writeString, the form writeList takes.
     */
    private class Name(val value: String) : Writable {
        override fun writer(): Writer = writeString(value)
    }

    @Test
    fun listOfStringsReadsBackWhatWasWritten() {
        // An empty string between two others must not shift where the next one is read.
        val bytes = writeList(listOf(Name("Café"), Name(""), Name("Deals"))).toByteArray()

        // Reading mirrors the writing's nesting: a string reader wrapped by listReader.
        assertEquals(listOf("Café", "", "Deals"), String.stringReader().listReader().fromByteArray(bytes))
    }

    @Test
    fun failedReadsRestoreTheCursor() {
        // Trailing bytes and negative counts fail.
        assertNull(Int.intReader().fromByteArray((writeInt(1) andThen writeInt(2)).toByteArray()))
        assertNull(String.stringReader().fromByteArray(writeInt(-1).toByteArray()))

        // A list of one int runs out of bytes, so the string reader starts again at the count.
        val intList: BinaryReader<Any> = Int.intReader().listReader()
        val text: BinaryReader<Any> = String.stringReader()
        assertEquals("b", firstOf(intList, text).fromByteArray(writeString("b").toByteArray()))
    }
}
