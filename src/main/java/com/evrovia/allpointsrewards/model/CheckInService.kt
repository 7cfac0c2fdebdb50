package com.evrovia.allpointsrewards.model

import l.c.x
import r.z.l_2
import retrofit2.http.Body
import retrofit2.http.Headers

/**
 * Each method posts a JSON body to an absolute URL, so these calls do not use the client's base
 * URL. Each returns its response wrapped in x.
 */
interface CheckInService {

    @Headers("Content-Type: application/json")
    @l_2("https://api2.checkin-host.example/checkins")
    fun checkInPlace(@Body body: CheckInPlaceBody): x<CheckInPlaceResponse>

    @Headers("Content-Type: application/json")
    @l_2("https://ws.checkin-host.example/ComponentsService.svc/IsDeviceWithinStoreRadius")
    fun isDeviceWithinStoreRadius(@Body body: IsDeviceWithinStoreRadiusBody): x<IsDeviceWithinStoreRadiusResponse>

    @Headers("Content-Type: application/json")
    @l_2("https://ws.checkin-host.example/PlacesService.svc/PlacesNearBy")
    fun placesNearBy(@Body body: PlacesNearByBody): x<PlacesNearByResponse>
}
