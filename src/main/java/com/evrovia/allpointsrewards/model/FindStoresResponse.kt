/*
 * Pairs a required Error value with a nullable, mutable list of stores.
 */
package com.evrovia.allpointsrewards.model

data class FindStoresResponse(val Error: Error, val Stores: MutableList<Store>?)
