/*
 * Requests the deals for one category near a location and hands the caller a Single. The call
 * passes through fragmentConnectivityTransformer bound to the calling fragment, then
 * DealsErrorMapper replaces each response with the Single from its oniErrorSingle.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByCategoryBody
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

private object DealsErrorMapper : Function<DealsByCategoryResponse, SingleSource<DealsByCategoryResponse>> {
    override fun apply(request: DealsByCategoryResponse): SingleSource<DealsByCategoryResponse> = request.oniErrorSingle
}

/**
 * Coordinates are sent as Double.toString text, so latitude 51.5 becomes "51.5".
 */
fun Fragment.getDealsByCategory(service: DealsService, location: Location, categoryId: String)
    : Single<DealsByCategoryResponse>
        = service.getDealsByCategory(GetDealsByCategoryBody(categoryId,
            location.latitude.toString(),
            location.longitude.toString()))
    .compose(fragmentConnectivityTransformer(this))
    .flatMap(DealsErrorMapper)
