/*
 * Holds latitude and longitude as nullable doubles, not as strings.
 */
package com.evrovia.allpointsrewards.model

data class GetPlacesMasterCategoriesBody (
    val Latitude: Double?,
    val Longitude: Double?

): StaticData()
