package com.evrovia.allpointsrewards.model

/**
 * Body for linking a new card; cardType may be null when the server is to work it out.
 */
data class CardsPostBody(
    val cardNumber: String,
    val cardType: String?
)
