/*
 * Pairs a nullable status string with a nullable list of Prediction entries.
 */
package com.evrovia.allpointsrewards.model

data class PlaceAutocompleteData(
        val status: String?,
        val predictions: List<Prediction>?
)
