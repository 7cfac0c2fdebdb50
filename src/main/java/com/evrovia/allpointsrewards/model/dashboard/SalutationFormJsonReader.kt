/*
 * Maps the JSON string SimpleGreeting to its salutation form. Any other value gives null,
 * including non-primitive elements, whose exception is caught.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object SalutationFormJsonReader : (JsonElement) -> Dashboard.Salutation.Form? {
   override operator fun invoke(jsonElement: JsonElement): Dashboard.Salutation.Form? {
      return try {
         when (jsonElement.stringOrNull()) {
            "SimpleGreeting" -> Dashboard.Salutation.Form.SimpleGreeting
            else -> null
         }
      } catch (e: Exception) {
         null
      }
   }
}
