/*
 * Maps each wire digit string to a constant; Gson reads and writes these, so JSON "4" becomes
 * FavoriteProductByPlaceId.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

enum class ModelResponse {
    /**
     * The SerializedName digits, not the constant names, are what JSON must match, so renaming a
     * constant keeps its wire value.
     */
    @SerializedName("0")
    FavoriteDealsFragment,

    @SerializedName("1")
    DealsCategoryFragment,

    @SerializedName("2")
    FeaturedDealsFragment,

    @SerializedName("3")
    FavoriteProductByCategory,

    @SerializedName("4")
    FavoriteProductByPlaceId,

    @SerializedName("5")
    FeaturedPlacesCategory,

    @SerializedName("6")
    FavoritePlaces,

    @SerializedName("7")
    PlacesByRewardID,

    @SerializedName("8")
    PlacesByDealID,

    @SerializedName("9")
    ShareItResponse
}
