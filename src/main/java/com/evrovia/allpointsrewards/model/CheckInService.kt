package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.POST
import retrofit2.http.Body
import retrofit2.http.Headers

/**
 * Each method posts a JSON body to an absolute URL, so these calls do not use the client's base
 * URL. Each returns its response wrapped in Single.
 */
interface CheckInService {

    @Headers("Content-Type: application/json")
    @POST("https://api2.checkin-host.example/checkins")
    fun checkInPlace(@Body body: CheckInPlaceBody): Single<CheckInPlaceResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.checkin-host.example/ComponentsService.svc/IsDeviceWithinStoreRadius")
    fun isDeviceWithinStoreRadius(@Body body: IsDeviceWithinStoreRadiusBody): Single<IsDeviceWithinStoreRadiusResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.checkin-host.example/PlacesService.svc/PlacesNearBy")
    fun placesNearBy(@Body body: PlacesNearByBody): Single<PlacesNearByResponse>
}
