/*
 * Holds a featured deal's id and image URL; both are mutable, and only the id has a default.
 */
package com.evrovia.allpointsrewards.model.dashboard

data class FeaturedDealsEntity(
   var dealId: String = "",
   var imageUrl: String,
)
