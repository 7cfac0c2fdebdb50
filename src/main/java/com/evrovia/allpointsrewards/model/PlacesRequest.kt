/*
 * Holds the criteria for a places query. Every field is nullable and defaults to null, so a caller
 * names only the arguments a given lookup needs. Named arguments matter here because so many
 * fields share the String type and could easily be swapped by position.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Only latitude, longitude and cityText carry SerializedName, so Gson writes them under
 * capitalised keys such as Latitude. The other properties are already capitalised and keep their
 * names as written. Coordinates and flags like IsFavorite are passed as strings.
 */
data class PlacesRequest(val CategoryId: String? = null,
                         val SearchKeyWord: String? = null,
                         val SubCategory: String? = null,
                         val PlaceId: String? = null,
                         val GooglePlaceId: String? = null,
                         val GooglePlaceReferenceId: String? = null,
                         val DealId: String? = null,
                         val PartnerRetailerName: String? = null,
                         val ProductId: String? = null,
                         val RewardId: String? = null,
                         val PlaceList: List<String>? = null,
                         val GPSAccuracyInFeet: String? = null,
                         val IsFavorite: String? = null,
                         val Rating: String? = null,

                         val responseClassName: String? = null,
                         val requestUrl: String? = null,
                         @SerializedName("Latitude")
                         val latitude: String? = null,
                         @SerializedName("Longitude")
                         val longitude: String? = null,
                         @SerializedName("CityText")
                         val cityText: String? = null) : StaticData()
