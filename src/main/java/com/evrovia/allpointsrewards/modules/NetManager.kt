/*
 * Holds the Retrofit that services are created from. The property and retrofit() return the same
 * instance, built once on first use.
 */
package com.evrovia.allpointsrewards.modules

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit per base URL, sharing the given OkHttp client; services return RxJava 2 types and
 * bodies are read and written with Gson.
 */
class NetManager(val baseUrl: String, val okHttpClient: OkHttpClient) {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build one instance. A
     * baseUrl that Retrofit.Builder rejects throws at this first access, not in the constructor.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun retrofit(): Retrofit = retrofit
}
