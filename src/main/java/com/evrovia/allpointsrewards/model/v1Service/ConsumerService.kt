/*
 * Declares Retrofit endpoints that read, create and update a consumer and its restriction and
 * notification settings, each emitting one result as an RxJava Single. The first five calls use
 * absolute URLs, so Retrofit ignores the base URL for them. The four settings calls use relative
 * paths, resolved against whatever base URL the Retrofit instance was built with. Two list
 * extensions then reduce a fetched settings list to a yes/no answer for one setting type.
 */
package com.evrovia.allpointsrewards.model.v1Service

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ConsumerService {
    @GET("https://api2.backend.example/consumers")
    fun getConsumer(): Single<ConsumerResponse>

    /**
     * Same request as the no-argument overload, but with the token sent as the Authorization
     * header.
     */
    @GET("https://api2.backend.example/consumers")
    fun getConsumer(@Header("Authorization") token: String): Single<ConsumerResponse>

    @PUT("https://api2.backend.example/consumers/{guid}")
    fun putConsumer(@Path("guid") guid: String,
                    @Body requestBody: ConsumerBody): Single<ConsumerResponse>

    /**
     * HEAD returns no body, so the result carries only the status code and headers for the given
     * email query.
     */
    @HEAD("https://api2.backend.example/consumers")
    fun headConsumer(@Query("email") email: String): Single<Response<Void>>

    @POST("https://api2.backend.example/consumers")
    fun postConsumer(@Header("Authorization") idToken: String,
                     @Body consumerBody: ConsumerBody): Single<ConsumerResponse>

    @GET("consumers/{guid}/restrictionsettings")
    @Headers("Content-Type: application/json")
    fun getRestrictionSettings(@Path("guid") guid: String): Single<List<RestrictionSetting>>

    /**
     * The reply body is read as a plain String rather than parsed into settings.
     */
    @PUT("consumers/{guid}/restrictionsettings")
    @Headers("Content-Type: application/json")
    fun putRestrictionSettings(@Path("guid") guid: String,
                               @Body restrictionSettings: List<RestrictionSetting>): Single<String>

    @GET("consumers/{guid}/notificationsettings")
    @Headers("Content-Type: application/json")
    fun getNotificationSettings(@Path("guid") guid: String): Single<List<NotificationSetting>>

    @PUT("consumers/{guid}/notificationsettings")
    @Headers("Content-Type: application/json")
    fun putNotificationSettings(@Path("guid") guid: String,
                                @Body notificationSettings: List<NotificationSetting>): Single<String>

}

/**
 * Takes the first setting whose name equals type.value; if a type has no matching entry or its
 * isRestricted is null, this answers false, the same as an explicit false.
 */
fun List<RestrictionSetting>.findRestrictions(type: RestrictionType): Boolean {
    val match = this.find { it.name == type.value }
    match?.isRestricted?.let { return it }
    return false
}

/**
 * Works like findRestrictions, but matches on title and reads status. For example, an entry whose
 * title equals type.value with status true gives true, while no match gives false.
 */
fun List<NotificationSetting>.findStatus(type: NotificationType): Boolean {
    val match =  this.find { it.title == type.value }
    match?.status?.let { return it }
    return false
}
