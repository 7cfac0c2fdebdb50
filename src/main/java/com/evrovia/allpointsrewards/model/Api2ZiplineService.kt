/*
 * One GET with no parameters; the reply body is parsed into Tokens and delivered once through an
 * RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers

/**
 * Zipline credentials from the app's own API. Relative path, so it resolves against the Retrofit
 * base URL.
 */
interface Api2ZiplineService {
    @GET("zipline/tokens")
    @Headers("Content-Type: application/json")
    fun getZiplineTokens(): Single<Tokens>
}
