/*
 * Builds a salutation from a JSON object tagged Salutation, taking a string id and a form from the
 * form's JSON reader. A different tag returns null, and missing or mistyped fields throw, which
 * the catch turns into null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object SalutationJsonReader : (JsonElement) -> Dashboard.Salutation? {
   override operator fun invoke(jsonElement: JsonElement): Dashboard.Salutation? {
      return try {
         val obj = jsonElement.asJsonObject
         if (obj["tag"].stringOrNull() != "Salutation") return null
         return Dashboard.Salutation(
            id = obj["id"].stringOrNull() ?: throw NullPointerException(),
            form = Dashboard.Salutation.Form.jsonReader(obj["form"])
               ?: throw NullPointerException()
         )
      } catch (e: Exception) {
         null
      }
   }
}
