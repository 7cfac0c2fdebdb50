/*
 * Holds nullable string coordinates and a required, non-null ProgramRetailerId.
 */
package com.evrovia.allpointsrewards.model

data class GetRewardsBody(
    val Latitude: String?,
    val Longitude: String?,
    val ProgramRetailerId: String
) : StaticData(){
}
