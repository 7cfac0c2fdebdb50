/*
 * Pairs an optional text value with an optional integer offset.
 */
package com.evrovia.allpointsrewards.model

data class Terms (
    val value: String?,
    val offset: Int?
)
