/*
 * Turns a Gson object tagged "Banner" into a banner with its id and image; a different tag, or an
 * id or image that cannot be read, returns null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object BannerJsonReader : (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.Banner?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.Banner? = try {
        val jsonObject = jsonElement.asJsonObject
        val tag = jsonObject["tag"].stringOrNull()
        // Every throw here only routes control to the catch below, so each mismatch becomes a null
        // result rather than an error.
        if (tag != "Banner") throw NullPointerException()
        Dashboard.Banner(id = jsonObject["id"].stringOrNull() ?: throw NullPointerException(),
          image = Dashboard.Image.jsonReader(jsonObject["image"]) ?: throw NullPointerException())
    }
    catch (e: Exception) {
        null
    }
}
