/*
 * Reads url, width and height from a JSON object into a Dashboard.Image; non-object input, missing
 * fields or any thrown exception give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object ImageJsonReader : (JsonElement) -> Dashboard.Image? {
    override fun invoke(jsonElement: JsonElement): Dashboard.Image? = try {
        jsonElement.asJsonObject.let {
            val width = it["width"].intOrNull()!!
            val height = it["height"].intOrNull()!!
            // Both sides must be at least 1, so width 0 with height 10 gives null.
            if (width < 1 || height < 1) {
                null
            } else {
                Dashboard.Image(
                    url = it["url"].stringOrNull()!!,
                    width = width,
                    height = height
                )
            }
        }
    } catch (e: Exception) {
        null
    }
}
