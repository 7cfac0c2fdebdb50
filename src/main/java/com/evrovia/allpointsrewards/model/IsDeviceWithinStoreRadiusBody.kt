/*
 * Request body for checking whether a device lies within a store's radius. All coordinates and the
 * GPS accuracy in feet are held as strings, not numbers.
 */
package com.evrovia.allpointsrewards.model

data class IsDeviceWithinStoreRadiusBody(val EntityType: String,
                                         val EntityID: String,
                                         val DeviceLatitude: String,
                                         val DeviceLongitude: String,
                                         val GPSAccuracyInFeet: String,
                                         val PlaceLatitude: String,
                                         val PlaceLongitude: String) : StaticData()
