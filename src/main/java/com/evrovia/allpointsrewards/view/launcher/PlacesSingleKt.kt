/*
 * Fetches places for the current search. getPlacesSingle first asks for a location, then
 * getPlacesWithLocationSingle posts a request built from the activity's intent extras and the
 * optional coordinates. The JSON reply is parsed by PlacesResponseParser. Error fields in the
 * reply become a DialogException that is paired with the response instead of failing the stream.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri
import app.config.ServiceConfig
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.callbacks.activityHostContext
import app.option.toNullable
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Completes empty whenever askLocationMaybe does. toNullable lets a location option with no value
 * still run the search, just without coordinates.
 */
fun CallbackHost.getPlacesSingle(): Maybe<Pair<PlacesResponse, DialogException?>> =
    askLocationMaybe().flatMap { location ->
        activityHostContext.getPlacesWithLocationSingle(location.toNullable()).toMaybe()
    }

/**
 * The intent extra keys must match the ones the launching code put in. Latitude and longitude are
 * sent as strings, or as null when there is no location.
 */
fun Activity.getPlacesWithLocationSingle(location: Location?):
        Single<Pair<PlacesResponse, DialogException?>> =
    postRequest(
        Uri.parse(ServiceConfig.SearchPlacesEndpoint.searchPlacesUrl),
        PlacesRequest(
            CategoryId = intent.getString("categoryId"),
            SearchKeyWord = intent.getString("SearchKeyWord"),
            SubCategory = intent.getString("subCategory"),
            GooglePlaceReferenceId = intent.getString("refreceId"),
            cityText = intent.getString("cityText"),
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString()
        ).toJson().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    ).map(PlacesResponseParser).map { placesResponse ->
        val errorMessage = placesResponse.ErrorMessage
        val errorCode = placesResponse.ErrorCode
        // ErrorMessage takes priority over ErrorCode. With both set, the server message is used.
        // With only ErrorCode "42", the text is R.string.error_code formatted with "42". With
        // neither non-empty, the exception is null.
        val myException: DialogException? = when {
            !errorMessage.isNullOrEmpty() -> DialogException(errorMessage)
            !errorCode.isNullOrEmpty() -> DialogException(
                getString(R.string.error_code, errorCode)
            )
            else -> null
        }
        // The parsed response is emitted even when an error is present, so the subscriber keeps
        // the data and decides whether to show the dialog.
        Pair<PlacesResponse, DialogException?>(placesResponse, myException)
    }
