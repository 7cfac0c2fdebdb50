/*
 * Request body that marks a deal as favourite for a login. IsFavorite is sent as a string.
 */
package com.evrovia.allpointsrewards.model

data class SetFavoriteBody(
        val DealId: String,
        val IsFavorite:String,
        val AppRetailerId: String?,
        val LoginId: String
)
