/*
 * Holds a match's offset and length, either of which may be null.
 */
package com.evrovia.allpointsrewards.model

data class MatchedSubstrings(
        val offset: Int?,
        val length: Int?
)
