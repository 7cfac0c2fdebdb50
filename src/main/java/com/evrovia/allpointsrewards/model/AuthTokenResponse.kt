package com.evrovia.allpointsrewards.model

/* Auth Token response */
data class AuthTokenResponse(
        val Error: Error,

        val MerchantID: String,

        val SessionID: String,

        val Token: String,

        val PseudoCardNumber: PseudoCardNumber?
)
