/*
 * Defines the favorite config types and the extension functions a PlacesListComponentProvider host
 * uses. These route its destroy, menu-creation, item-selection and config calls into its
 * favoriteToolbarMixin presenter.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import app.either.Either
import app.either.rightUnit
import com.evrovia.ontherun.R
import io.reactivex.Observable

/**
 * The current flag, then the request to favorite, then the request to unfavorite. Each request
 * takes a LoginId and emits error messages.
 */
typealias FavoriteState = Triple<Boolean, (LoginId) -> Observable<String>, (LoginId) -> Observable<String>>

typealias FavoriteConfig = Either<FavoriteState, Unit>

/**
 * While the config is Right, no favorite item is inflated and clicks are ignored.
 */
val defaultConfig: FavoriteConfig = rightUnit

fun createConfig(
        isFavorite: Boolean,
        isFavoriteObservable: (LoginId) -> Observable<String>,
        isNotFavoriteObservable: (LoginId) -> Observable<String>): FavoriteConfig =
    Either.factory.left(Triple(isFavorite, isFavoriteObservable, isNotFavoriteObservable))

private fun getMenuSubject(host: PlacesListComponentProvider) = host.favoriteToolbarMixin.onCreateOptionsMenuSubject

private fun getClickSubject(host: PlacesListComponentProvider) = host.favoriteToolbarMixin.clickSubject

private fun getDisposables(host: PlacesListComponentProvider) = host.favoriteToolbarMixin.disposables

fun PlacesListComponentProvider.onDestroyFavoriteToolbarMixin() {
    // After disposal, the subjects still accept events, but nothing reacts to them.
    getDisposables(this).dispose()
}

fun PlacesListComponentProvider.onCreateOptionsMenuFavoriteToolbarMixin(menu: Menu) {
    getMenuSubject(this).onNext(menu)
}

fun PlacesListComponentProvider.onOptionsItemSelectedFavoriteToolbarMixin(item: MenuItem): Boolean {
    // Returns true only for action_favorite, which consumes the event. Every other item returns
    // false so the host handles it.
    return if (item.itemId == R.id.action_favorite) {
        getClickSubject(this).onNext(Unit)
        true
    } else false
}

fun PlacesListComponentProvider.setConfigFavoriteToolbarMixin(config: FavoriteConfig) {
    favoriteToolbarMixin.setConfig(config)
}
