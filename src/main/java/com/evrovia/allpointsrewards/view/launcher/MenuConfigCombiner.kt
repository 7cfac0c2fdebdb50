/*
 * Pairs each created Menu with the latest config, as the combiner for the presenter's
 * withLatestFrom.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import io.reactivex.functions.BiFunction

object MenuConfigCombiner: BiFunction<Menu, FavoriteConfig, Pair<Menu, FavoriteConfig>> {
    override fun apply(menu: Menu, config: FavoriteConfig): Pair<Menu, FavoriteConfig> {
        return Pair(menu, config)
    }
}
