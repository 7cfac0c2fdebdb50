/*
 * Builds a billboard from a Gson object tagged "Billboard", requiring an id, an image under
 * "image" and a deep link under "deepLink"; if any of these cannot be read, the result is null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object BillboardJsonReader : (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.Billboard?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.Billboard? = try {
        val jsonObject = jsonElement.asJsonObject
        val tag = jsonObject["tag"].stringOrNull()
        // Throwing only sends control to the catch; the exception type carries no meaning.
        if (tag != "Billboard") throw NullPointerException()
        Dashboard.Billboard(id = jsonObject["id"].stringOrNull() ?: throw NullPointerException(),
          image = Dashboard.Image.jsonReader(jsonObject["image"]) ?: throw NullPointerException(),
          deepLink = Dashboard.DeepLink.jsonReader(jsonObject["deepLink"])
            ?: throw NullPointerException())
    }
    catch (e: Exception) {
        null
    }
}
