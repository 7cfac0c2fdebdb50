/*
 * Provides null-returning accessors for JSON primitives and a binary reader that checks a leading
 * int id against an expected value.
 */
@file:JvmName("DashboardWidgetsModelKt")

package com.evrovia.allpointsrewards.model.dashboard

import app.binary.fail
import app.binary.intReader
import app.binary.unitReader
import app.binary.ReadCursor
import com.google.gson.JsonElement
import java.nio.ByteBuffer

/**
 * Throws rather than returning null when the element is not a primitive, so calling code has to
 * catch that.
 */
fun JsonElement.stringOrNull(): String? = asJsonPrimitive.let { primitive ->
   if (primitive.isString) primitive.asString else null
}

/**
 * Gson's asInt truncates non-integral numbers, so 2.7 yields 2.
 */
fun JsonElement.intOrNull(): Int? = asJsonPrimitive.let { primitive ->
   if (primitive.isNumber) primitive.asInt else null
}

fun readSealedId(sealedId: Int): (ByteBuffer, ReadCursor) -> Unit? = SealedIdBindReader(
   bindReader = Int.intReader(),
   sealedId = sealedId
)

/** Reads an int id and succeeds only when it equals [sealedId]; otherwise the cursor is moved back. */
private class SealedIdBindReader(
   val bindReader: (ByteBuffer, ReadCursor) -> Any?,
   val sealedId: Int,
) : (ByteBuffer, ReadCursor) -> Unit? {
   override fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Unit? {
      val initialOffset = start.offset
      // If the id read fails, the offset is reset and null is returned.
      val dispatcherId = bindReader(byteBuffer, start) ?: return null
         .also { start.offset = initialOffset }
      // With sealedId 3, reading id 3 continues with unitReader, while reading id 4 selects
      // fail().
      val reader: (ByteBuffer, ReadCursor) -> Unit? = if (dispatcherId as Int == sealedId) unitReader
      else fail()
      // A null from the chosen reader puts the cursor back before the id, so a failed match
      // consumes no bytes.
      return reader(byteBuffer, start) ?: null.also { start.offset = initialOffset }
   }
}
