/*
 * Groups email, PIN, merchant ID and a pseudo-card-number flag immutably.
 */
package com.evrovia.allpointsrewards.model

data class AuthToken(
        val Email: String,

        val PIN: String,

        val MerchantID: String,

        val ReturnPseudoCardNumber: Boolean
)
