/*
 * Sends the current and new passwords for the consumer named by guid and emits the reply body as a
 * String through a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Relative path, so it resolves against the Retrofit base URL like the consumer settings calls.
 */
interface ChangePasswordService {
    @PUT("consumers/{guid}/password")
    @Headers("Content-Type: application/json")
    fun putPassword(@Path("guid") guid: String?,
                    @Body body: ChangePassword): Single<String>
}
