/*
 * Reduces a FavoriteConfig to an Int code, so the presenter reacts only when the code changes.
 */
package com.evrovia.allpointsrewards.view.launcher

import app.either.Either
import io.reactivex.functions.Function

object ConfigStateCode {
    /**
     * A Left config maps to 1 or 2 by its favorite flag, and a Right config maps to 3. The two
     * request functions never affect the code.
     */
    val toStateCode = Function<FavoriteConfig, Int> { config ->
        when (config) {
            is Either.Left -> if (config.value.first) FAVORITE else NOT_FAVORITE
            is Either.Right -> NO_FAVORITE_CONFIG
        }
    }
    private const val NOT_FAVORITE = 2
    private const val FAVORITE = 1
    private const val NO_FAVORITE_CONFIG = 3
}
