/*
 * Exception type that carries only a text message and no cause.
 */
package com.evrovia.allpointsrewards.core.geofence.services

class GeofenceException(message: String) : Exception(message)
