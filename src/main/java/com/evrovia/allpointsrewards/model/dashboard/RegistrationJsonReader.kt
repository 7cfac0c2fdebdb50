/*
 * Reads a JSON object into a Registration only when its tag equals Registration; a different tag,
 * a non-object element or a missing id all give null.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement

internal object RegistrationJsonReader : (JsonElement) -> Dashboard.Registration? {
    override fun invoke(jsonElement: JsonElement): Dashboard.Registration? = try {
        jsonElement.asJsonObject.let {
            if (it["tag"].stringOrNull() != "Registration") {
                null
            } else {
                Dashboard.Registration(
                    id = it["id"].stringOrNull()!!
                )
            }
        }
    } catch (e: Exception) {
        null
    }
}
