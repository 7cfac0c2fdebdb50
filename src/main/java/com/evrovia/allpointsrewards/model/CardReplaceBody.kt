package com.evrovia.allpointsrewards.model

/**
 * Body for replacing a linked card's number.
 */
data class CardReplaceBody(
    val cardNumber: String
)
