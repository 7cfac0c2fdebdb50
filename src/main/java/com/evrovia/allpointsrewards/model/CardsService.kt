/*
 * Four Retrofit calls for listing, adding, replacing and deleting linked cards, each returning an
 * RxJava Single that emits the parsed reply once or fails.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The signed-in consumer's linked cards. Relative paths, so they resolve against the Retrofit base
 * URL.
 */
interface CardsService {
    @GET("cards")
    @Headers("Content-Type: application/json")
    fun getCards(): Single<Array<CardData>>

    /**
     * The reply is the card as stored, the same shape as one getCards entry.
     */
    @POST("cards")
    @Headers("Content-Type: application/json")
    fun postCards(@Body body: CardsPostBody): Single<CardData>

    /**
     * Replaces the number of the card identified by guid; the reply is the card as now stored.
     */
    @PUT("cards/{guid}")
    @Headers("Content-Type: application/json")
    fun putCard(@Path("guid") guid: String?, @Body body: CardReplaceBody): Single<CardData>

    /**
     * Retrofit does not accept null path values, so a null guid makes the call fail; the reply
     * body is read as a plain String.
     */
    @DELETE("cards/{guid}")
    @Headers("Content-Type: application/json")
    fun deleteCard(@Path("guid") guid: String?): Single<String>
}
