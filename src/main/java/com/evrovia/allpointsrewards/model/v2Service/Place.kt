package com.evrovia.allpointsrewards.model.v2Service

/**
 * A retailer place found near a location.
 */
data class Place(
    /** The place's id, used to ask for the deals offered there. */
    val id: Int?
)
