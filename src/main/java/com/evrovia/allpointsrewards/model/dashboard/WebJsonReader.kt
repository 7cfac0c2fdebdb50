/*
 * Reads a JSON object into a Web deep link only when its tag equals Web; a different tag, a
 * non-object element or a missing url all give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object WebJsonReader : (JsonElement) -> Dashboard.DeepLink.Web? {
    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Web? = try {
        jsonElement.asJsonObject.let {
            if (it["tag"].stringOrNull() != "Web") {
                null
            } else {
                Dashboard.DeepLink.Web(
                    url = it["url"].stringOrNull()!!
                )
            }
        }
    } catch (e: Exception) {
        null
    }
}
