/*
 * Reads a JSON object into a FeatureBar only when its tag equals FeatureBar; a different tag, a
 * non-object element or a missing id all give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object FeatureBarJsonReader : (JsonElement) -> Dashboard.FeatureBar? {
    override fun invoke(jsonElement: JsonElement): Dashboard.FeatureBar? = try {
        jsonElement.asJsonObject.let {
            if (it["tag"].stringOrNull() != "FeatureBar") {
                null
            } else {
                Dashboard.FeatureBar(
                    id = it["id"].stringOrNull()!!
                )
            }
        }
    } catch (e: Exception) {
        null
    }
}
