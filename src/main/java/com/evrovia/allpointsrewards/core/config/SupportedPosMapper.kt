/*
 * Parses the stored POS config JSON with the application's Gson. For blank input it returns the
 * shared DEFAULT_POS_CONFIG instance, so a blank string never yields null.
 */
package com.evrovia.allpointsrewards.core.config

import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.functions.Function

internal object SupportedPosMapper : Function<String, SupportedPosConfig> {
    override fun apply(t: String): SupportedPosConfig {
        return if (t.isNotBlank()) {
            AllPointRewardsApplication.instance.gson.fromJson(t, SupportedPosConfig::class.java)
        }
        else {
            DEFAULT_POS_CONFIG
        }
    }
}
