/*
 * Turns a menu and its config into the menu and the favorite flag for Left configs. For Right
 * configs it emits nothing, so no favorite item is inflated.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import app.either.Either
import io.reactivex.Observable
import io.reactivex.functions.Function

object MenuFavoriteMapper:
        Function<Pair<Menu, FavoriteConfig>, Observable<Pair<Menu, Boolean>>> {
    override fun apply(pair: Pair<Menu, FavoriteConfig>): Observable<Pair<Menu, Boolean>> {
        val (menu, config) = pair
        return when (config) {
            is Either.Left -> Observable.just(Pair(menu, config.value.first))
            is Either.Right -> Observable.empty()
        }
    }
}
