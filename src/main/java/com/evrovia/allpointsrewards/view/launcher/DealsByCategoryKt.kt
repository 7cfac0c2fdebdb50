package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByCategoryBody
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.activity
import com.evrovia.allpointsrewards.view.dialogs.showNoConnectionDialog
import com.evrovia.allpointsrewards.view.stringExtra

/**
 * The category comes from the hosting activity's "categoryId" intent extra, so this only works
 * where that screen started with it.
 */
fun ConnectivityHost.getDealsByCategory(
        service: DealsService, location: Location): l.c.x<DealsByCategoryResponse> {
    // Coordinates go into the request body as strings.
    val latitude = location.latitude.toString()
    val longitude = location.longitude.toString()
    val categoryId = activity.intent.stringExtra("categoryId")
    return service.getDealsByCategory(GetDealsByCategoryBody(categoryId, latitude, longitude))
            .a(showNoConnectionDialog())
            .a(OniErrorMapper)
}
