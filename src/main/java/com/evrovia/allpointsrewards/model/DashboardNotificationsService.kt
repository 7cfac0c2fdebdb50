/*
 * Retrofit API whose single POST sends a JSON body and emits the parsed dashboard notifications
 * once through an RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DashboardNotificationsService {
    /**
     * The absolute URL overrides any base URL set on the Retrofit instance.
     */
    @Headers("Content-Type: application/json")
    @POST(value = "https://ws.loyalty-service.example/ComponentsService.svc/GetDashBoardNotifications")
    fun postDashboardNotifications(@Body postBody: GetDashboardNotificationsPostBody): Single<DashboardNotifications>
}
