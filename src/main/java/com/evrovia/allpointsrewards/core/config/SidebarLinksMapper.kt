/*
 * Turns the stored sidebar JSON into an Option. Blank or whitespace-only input gives none, and
 * anything else is parsed with the application's Gson into some SidebarLinks. Malformed JSON makes
 * fromJson throw.
 */
package com.evrovia.allpointsrewards.core.config

import app.option.Option
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.functions.Function

internal object SidebarLinksMapper : Function<String, Option<SidebarLinks>> {
    override fun apply(t: String): Option<SidebarLinks> {
        return if (t.isNotBlank()) {
            Option.factory.some(AllPointRewardsApplication.instance.gson.fromJson(t, SidebarLinks::class.java))
        }
        else {
            Option.factory.none()
        }
    }
}
