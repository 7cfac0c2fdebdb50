/*
 * Reads a JSON object into a Reward deep link only when its tag equals Reward; a different tag, a
 * non-object element or a missing id all give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RewardJsonReader : (JsonElement) -> Dashboard.DeepLink.Reward? {
    override fun invoke(jsonElement: JsonElement): Dashboard.DeepLink.Reward? = try {
        jsonElement.asJsonObject.let {
            if (it["tag"].stringOrNull() != "Reward") {
                null
            } else {
                Dashboard.DeepLink.Reward(
                    id = it["id"].stringOrNull()!!
                )
            }
        }
    } catch (e: Exception) {
        null
    }
}
