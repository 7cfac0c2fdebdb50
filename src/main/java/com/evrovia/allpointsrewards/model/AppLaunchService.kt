package com.evrovia.allpointsrewards.model

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * App launch check: the reply carries the launch images, counts, in-app notifications and the
 * market version / quit-app message.
 */
interface AppLaunchService {
    /**
     * The body is sent as JSON and the full URL overrides any base URL.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.service.example/ComponentsService.svc/AppLaunch")
    fun postAppLaunch(@Body body: DashboardInformationBody): Single<SplashScreen>
}
