/*
 * Declares a Retrofit GET that fetches dashboard widget definitions as raw Gson JSON in a Single.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers

interface DashboardWidgetsService {
   @GET("https://api2.loyalty-hub.example/v2/widgets/dashboard")
   @Headers("Content-Type: application/json")
   fun getDashboardWidgets(): Single<JsonElement>
}
