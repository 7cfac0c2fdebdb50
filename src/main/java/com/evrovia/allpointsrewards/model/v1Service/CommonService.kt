/*
 * Posts a RecoverPasswordBody to an absolute URL and emits the parsed RecoverPasswordResponse once
 * as a Single.
 */
package com.evrovia.allpointsrewards.model.v1Service

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface CommonService {
    @POST("https://api2.backend.example/common/RecoverPassword")
    fun postRecoverPassword(@Body requestBody: RecoverPasswordBody): Single<RecoverPasswordResponse>
}
