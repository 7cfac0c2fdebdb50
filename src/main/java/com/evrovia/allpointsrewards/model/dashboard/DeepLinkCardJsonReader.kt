/*
 * Reads a Gson object tagged "Card" into a deep-link card whose type comes from the "type" field.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object DeepLinkCardJsonReader : (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.DeepLink.Card?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Card? = try {
        val jsonObject = jsonElement.asJsonObject
        val tag = jsonObject["tag"].stringOrNull()
        if (tag != "Card") throw NullPointerException()
        // The JSON key is "type" while the property is cardType; an unrecognized type makes the
        // whole card null.
        Dashboard.DeepLink.Card(cardType = Dashboard.DeepLink.CardType.jsonReader(jsonObject["type"])
            ?: throw NullPointerException())
    }
    catch (e: Exception) {
        null
    }
}
