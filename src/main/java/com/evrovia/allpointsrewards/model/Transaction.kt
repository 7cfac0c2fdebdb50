/*
 * Pairs a session ID with its token as one value.
 */
package com.evrovia.allpointsrewards.model

data class Transaction (
    val SessionID: String,
    val Token: String
)
