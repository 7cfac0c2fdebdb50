/*
 * Builds a carousel from a Gson object tagged "Carousel" with an "id" string and a "content"
 * value, passing the content to its own JSON reader; any mismatch gives null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object CarouselJsonReader : (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.Carousel?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.Carousel? = try {
        val jsonObject = jsonElement.asJsonObject
        val tag = jsonObject["tag"].stringOrNull()
        if (tag != "Carousel") throw NullPointerException()
        Dashboard.Carousel(id = jsonObject["id"].stringOrNull() ?: throw NullPointerException(),
          content = Dashboard.Carousel.Content.jsonReader(jsonObject["content"])
            ?: throw NullPointerException())
    }
    catch (e: Exception) {
        null
    }
}
