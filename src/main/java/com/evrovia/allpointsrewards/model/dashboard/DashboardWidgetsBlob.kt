/*
 * Holds a serialized dashboard byte array with an id, and overrides equality and hashing to
 * compare array contents, since data-class defaults compare arrays by reference.
 */
package com.evrovia.allpointsrewards.model.dashboard

data class DashboardWidgetsBlob(
   val blob: ByteArray,
   val id: Long = 0
) {
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as DashboardWidgetsBlob

      if (id != other.id) return false
      if (!blob.contentEquals(other.blob)) return false

      return true
   }

   override fun hashCode(): Int = blob.contentHashCode() * 31 + id.hashCode()
}
