/*
 * Builds the arguments for a deal list screen and the request that loads a user's favorite deals.
 * loadFavoriteDeals passes straight to fetchFavoriteDeals. fetchFavoriteDeals sends the optional
 * location to DealFavoritesService. It then applies the fragment's connectivity transformer.
 * Finally, FavoriteDealsMapper swaps each parsed response for the Single given by its
 * oniErrorSingle.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.FavoriteDealsResponse
import com.evrovia.allpointsrewards.model.GetFavoriteDealsBody
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * The login id is stored under the "LOGIN_ID" key, so the fragment must read it back with that
 * same key.
 */
fun newInstance(loginId: String): DealListFragment {
    return DealListFragment().apply {
        arguments = Bundle().apply {
            putString("LOGIN_ID", loginId)
        }
    }
}

fun loadFavoriteDeals(
    fragment: Fragment,
    service: DealFavoritesService,
    loginId: String,
    location: Location?
): Single<FavoriteDealsResponse> {
    return fetchFavoriteDeals(fragment, service, loginId, location)
}

private fun fetchFavoriteDeals(
    fragment: Fragment,
    service: DealFavoritesService,
    loginId: String,
    location: Location?
): Single<FavoriteDealsResponse> {
    // With no location, both coordinates are sent as null. Otherwise they are sent as the text of
    // the doubles, for example "51.5".
    val requestBody = GetFavoriteDealsBody(
        Latitude = location?.latitude?.toString(),
        Longitude = location?.longitude?.toString()
    )

    // Connectivity handling is composed before the mapper. So it wraps the raw service call, not
    // the response mapping.
    return service.getFavoriteDeals(requestBody)
        .compose(fragmentConnectivityTransformer(fragment))
        .flatMap(FavoriteDealsMapper)
}

/**
 * A stateless singleton, so every request shares one instance. The response is taken from the
 * Single returned by oniErrorSingle, not from the value given to it.
 */
private object FavoriteDealsMapper : Function<FavoriteDealsResponse, Single<FavoriteDealsResponse>> {
    override fun apply(it: FavoriteDealsResponse): Single<FavoriteDealsResponse> {
        return it.oniErrorSingle
    }
}
