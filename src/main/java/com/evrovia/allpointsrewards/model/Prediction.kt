/*
 * Holds one prediction's description, reference, terms, types and matched substrings, each of
 * which may be null.
 */
package com.evrovia.allpointsrewards.model

data class Prediction(val description: String?, val reference: String?,
                      val terms: List<Terms>?, val types: List<String>?, val matched_substrings : List<MatchedSubstrings>?)
