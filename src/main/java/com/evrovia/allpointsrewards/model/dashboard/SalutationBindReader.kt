package com.evrovia.allpointsrewards.model.dashboard

import app.binary.ReadCursor
import java.nio.ByteBuffer

/** Reads a salutation id followed by its form; on failure the cursor is moved back to where reading started. */
class SalutationBindReader(private val bindReader: (ByteBuffer, ReadCursor) -> Any?) :
   (ByteBuffer, ReadCursor) -> Any? {
   override operator fun invoke(byteBuffer: ByteBuffer, start: ReadCursor): Any? {
      val initialOffset = start.offset
      // Both failure paths restore the offset, so a caller can try another reader from the same
      // position; the id reader must yield a String.
      val id = (bindReader(byteBuffer, start) ?: return null.also { start.offset = initialOffset }) as String
      val form = Dashboard.Salutation.Form.reader(byteBuffer, start) ?: return null.also { start.offset = initialOffset }
      return Dashboard.Salutation(id, form)
   }
}
