/*
 * Store search query: merchant id, search range in miles, and the starting coordinates.
 */
package com.evrovia.allpointsrewards.model

data class FindStores(
        val MerchantID: String,
        val RangeMiles: Double,
        val SourceLatitude: Double,
        val SourceLongitude: Double)
