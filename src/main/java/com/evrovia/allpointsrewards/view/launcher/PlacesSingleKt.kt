package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri
import app.shared.core.android.config.Constants
import app.callbacks.CallbackHost
import app.shared.core.android.host.askLocationMaybe
import app.shared.core.android.host.getActivityHostContext
import app.shared.core.util.option.toNullable
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.httpPostUriSingle
import com.evrovia.allpointsrewards.view.readStringExtra
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Completes empty if askLocationMaybe completes empty. An absent location option becomes null, so
 * the places request is still sent, without coordinates.
 */
fun CallbackHost.getPlacesSingle(): Maybe<Pair<PlacesResponse, DialogException?>> =
    askLocationMaybe().flatMap { location ->
        getActivityHostContext().getPlacesWithLocationSingle(location.toNullable()).toMaybe()
    }

/**
 * Request fields come from intent extras. With a null location, latitude and longitude are sent as
 * null.
 */
fun Activity.getPlacesWithLocationSingle(location: Location?):
        Single<Pair<PlacesResponse, DialogException?>> =
    httpPostUriSingle(
        Uri.parse(Constants.Places.GET_PLACELIST_BY_SEARCH),
        PlacesRequest(
            categoryId = intent.readStringExtra("categoryId"),
            searchKeyword = intent.readStringExtra("SearchKeyWord"),
            subCategory = intent.readStringExtra("subCategory"),
            refreceId = intent.readStringExtra("refreceId"),
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString()
        ).toJson().toRequestBody(
            MediaType.a("application/json; charset=utf-8")
        )
    ).map(PlacesResponseParser).map { placesResponse ->
        val errorMessage = placesResponse.errorMessage
        val errorCode = placesResponse.errorCode
        // A non-empty errorMessage wins over errorCode. If both are null or empty, there is no
        // error.
        val myException: DialogException? = when {
            !errorMessage.isNullOrEmpty() -> DialogException(errorMessage)
            !errorCode.isNullOrEmpty() -> DialogException(
                getString(R.string.error_code, errorCode)
            )
            else -> null
        }
        // Server-reported errors do not fail the Single. The response is still emitted, paired
        // with the exception, so the caller decides whether to show it.
        Pair<PlacesResponse, DialogException?>(placesResponse, myException)
    }
