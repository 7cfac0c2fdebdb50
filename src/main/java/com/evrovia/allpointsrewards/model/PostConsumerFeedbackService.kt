/*
 * Retrofit interface with one call that POSTs consumer feedback as JSON and emits a single parsed
 * reply or an error.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PostConsumerFeedbackService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyaltyhub.example/ComponentsService.svc/SendConsumerFeedback")
    fun postFeedbackClaim(@Body body: ConsumerFeedbackPostBody): Single<ConsumerFeedbackData>
}
