package com.evrovia.allpointsrewards.model

/**
 * Geocoding reply for a postal code; status is "OK" when results holds at least one address.
 */
data class AddressData(
        val results: Array<Result>?,
        val status: String?
)
