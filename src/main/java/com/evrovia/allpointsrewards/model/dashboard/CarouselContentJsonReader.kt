/*
 * Maps a JSON string to carousel content; only "FeaturedDeals" is recognized, and any other string
 * or unreadable element yields null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object CarouselContentJsonReader : (@JvmSuppressWildcards JsonElement) -> (@JvmSuppressWildcards Dashboard.Carousel.Content?) {
    override fun invoke(jsonElement: JsonElement): Dashboard.Carousel.Content? = try {
        when (jsonElement.stringOrNull()) {
            "FeaturedDeals" -> Dashboard.Carousel.Content.FeaturedDeals
            else -> throw NullPointerException()
        }
    }
    catch (e: Exception) {
        null
    }
}
