/*
 * An RxJava map step that turns a JSON string into a PlacesResponse using the shared gsonInstance.
 */
package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.gsonInstance
import io.reactivex.functions.Function

internal object PlacesResponseParser : Function<String, PlacesResponse> {
    override fun apply(it: String): PlacesResponse = gsonInstance.fromJson(it, PlacesResponse::class.java)
}
