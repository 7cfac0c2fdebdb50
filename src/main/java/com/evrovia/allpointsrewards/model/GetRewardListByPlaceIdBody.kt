/*
 * Holds a place id plus latitude and longitude, all nullable strings.
 */
package com.evrovia.allpointsrewards.model

data class GetRewardListByPlaceIdBody(
    val PlaceId : String?,
    val Latitude: String?,
    val Longitude: String?
) : StaticData(){
}
