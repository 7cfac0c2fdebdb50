/*
 * Retrofit endpoint that posts a device token as JSON. Returning Response makes non-2xx replies
 * arrive as values carrying their status, instead of as errors.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SendNotificationTokenService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-api.example/ComponentsService.svc/SendNotificationToken")
    fun postSendNotificationToken(@Body body: SendNotificationTokenBody):
            Single<Response<SendNotificationTokenResponse>>
}
