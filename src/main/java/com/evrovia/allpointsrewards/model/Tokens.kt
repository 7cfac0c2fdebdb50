/*
 * Holds a retailer token and an API token as one pair.
 */
package com.evrovia.allpointsrewards.model

data class Tokens (
    val retailerToken: String,
    val apiToken: String
)
