/*
 * Turns the optional login id for one click into favorite-state outcomes. With an id, it calls the
 * request opposite to the current flag. Each emitted string becomes the unchanged state paired
 * with that message. Without an id, it emits the unchanged state with no message.
 */
package com.evrovia.allpointsrewards.view.launcher

import app.option.Option
import app.option.toNullable
import app.option.toSome
import io.reactivex.Observable
import io.reactivex.functions.Function

class FavoriteStateMapper(private val isFavorite: Boolean,
                          private val isFavoriteObservable: (LoginId) -> Observable<String>,
                          private val isNotFavoriteObservable: (LoginId) -> Observable<String>):
        Function<Option<LoginId>, Observable<Pair<FavoriteState, Option<String>>>> {
    override fun apply(loginIdResult: Option<LoginId>): Observable<Pair<FavoriteState, Option<String>>> {
        // For example, with isFavorite true and an id present, isNotFavoriteObservable(id) runs.
        // An emitted "x" becomes (true, functions, Some("x")).
        return loginIdResult.toNullable()
            ?.let { loginId ->
                (if (isFavorite) isNotFavoriteObservable(loginId) else isFavoriteObservable(loginId))
                    // Each emitted string is an error message; the state stays unchanged
                    .map<Pair<FavoriteState, Option<String>>> { error ->
                        Pair(Triple(isFavorite, isFavoriteObservable, isNotFavoriteObservable), error.toSome()) } }
            ?: Observable.just<Pair<FavoriteState, Option<String>>>(
                Pair(Triple(isFavorite, isFavoriteObservable, isNotFavoriteObservable), Option.factory.none()))
    }
}
