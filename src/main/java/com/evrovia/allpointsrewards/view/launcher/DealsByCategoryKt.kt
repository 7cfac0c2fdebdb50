/*
 * Fetches deals near a location for the category that the host activity's intent names. The
 * request goes through the host's connectivity transformer, then the error mapper.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByCategoryBody
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.activityFor
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.getString
import io.reactivex.Single

fun ConnectivityHost.getDealsByCategory(
        service: DealsService, location: Location): Single<DealsByCategoryResponse> {
    // The coordinates are sent as Double strings; for example, 40.5 becomes "40.5".
    val latitude = location.latitude.toString()
    val longitude = location.longitude.toString()
    val categoryId = activityFor(this).intent.getString("categoryId")
    // compose comes before flatMap, so the connectivity handling wraps the service call and the
    // error mapper sees only responses that come through it.
    return service.getDealsByCategory(GetDealsByCategoryBody(categoryId, latitude, longitude))
            .compose(connectivityTransformer(this))
            .flatMap(DealsByCategoryErrorMapper)
}
