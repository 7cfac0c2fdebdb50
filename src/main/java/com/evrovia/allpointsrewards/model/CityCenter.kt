package com.evrovia.allpointsrewards.model

/**
 * The city centre a places search was made around; the places list and map use it as the
 * reference location.
 */
class CityCenter(val Latitude: Double, val Longitude: Double)
