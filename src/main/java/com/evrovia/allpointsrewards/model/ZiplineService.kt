/*
 * Declares the Retrofit endpoints of the Zipline auth service. Each call POSTs its request object
 * as a JSON body and sends the Authorization value it is given. Each returns an RxJava Single that
 * emits the decoded reply or fails. The paths are relative to the base URL of whichever Retrofit
 * instance creates this interface.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ZiplineService {
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetAuthToken")
    fun getAuthToken(@Header("Authorization") auth: String, @Body request: AuthToken): Single<AuthTokenResponse>

    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/FindStores")
    fun findStores(@Header("Authorization") auth: String, @Body request: FindStores): Single<FindStoresResponse>

    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/ActivateStorePump")
    fun activateStorePump(@Header("Authorization") auth: String, @Body request: ActivateStorePump): Single<ActivateStorePumpResponse>

    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/CancelCardTransaction")
    fun cancelCardTransaction(@Header("Authorization") auth: String, @Body request: CancelCardTransaction): Single<CancelCardTransactionResponse>

    /**
     * The report call and the results call both decode into TransactionResultsResponse, so any
     * change to that class affects both.
     */
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionReportEx")
    fun getTransactionReport(@Header("Authorization") auth: String, @Body request: TransactionWithMaxRow): Single<TransactionResultsResponse>

    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionResultsEx")
    fun getTransactionResults(@Header("Authorization") auth: String, @Body request: TransactionResults): Single<TransactionResultsResponse>

    /**
     * The request body and the list inside the reply are both of type TransactionReceipts, so one
     * class serves as both query and result.
     */
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionReceipts")
    fun getTransactionReceipts(@Header("Authorization") auth: String, @Body request: TransactionReceipts): Single<TransactionReceiptsResponse>
}
