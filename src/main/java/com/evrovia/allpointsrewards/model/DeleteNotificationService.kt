/*
 * Retrofit call posting a DeleteNotificationPostBody as JSON and emitting the DeleteNotification
 * reply once through an RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DeleteNotificationService {

    @Headers("Content-Type: application/json")
    @POST(
        "https://ws.api.example/" +
        "ComponentsService.svc/DeleteNotification"
    )
    fun postDeleteNotification(@Body body: DeleteNotificationPostBody): Single<DeleteNotification>

}
