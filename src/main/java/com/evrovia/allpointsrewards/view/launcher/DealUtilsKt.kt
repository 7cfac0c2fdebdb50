/*
 * Classifies deal details and checks whether a deal can be claimed. Type keys and display names
 * come from two signals checked in order: an "isChildGameDeal" boolean extra on the activity's
 * intent wins over the response's DealType field, which is compared without case to "Sweeps" or
 * "Claimable". checkDealClaimability posts the device location and store coordinates as JSON to
 * the store-radius service. It parses the reply as a DealClaimability and passes it through
 * oniErrorSingle. findCategory picks a detail category by group-id prefix and information text.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri
import app.config.ServiceConfig
import com.evrovia.allpointsrewards.model.CheckClaimRequest
import com.evrovia.allpointsrewards.model.DealClaimability
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DetailCategories
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.toJson
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

fun getDealTypeKey(activity: Activity, response: DealDetailsResponse): String {
    return response.resolveDealTypeKey(activity)
}

fun getDealDisplayName(activity: Activity, response: DealDetailsResponse): String {
    return response.resolveDealDisplayName(activity)
}


/**
 * Example: a Sweeps response opened with isChildGameDeal=true yields "game_deal", because the
 * intent extra is checked first.
 */
private fun DealDetailsResponse.resolveDealTypeKey(activity: Activity): String {
    return when {
        activity.readChildGameExtra() -> "game_deal"
        matchesSweepsType() -> "sweepstakes_deal"
        else -> "deal"
    }
}

/**
 * Uses the same check order as resolveDealTypeKey, so the key and display name always describe the
 * same type.
 */
private fun DealDetailsResponse.resolveDealDisplayName(activity: Activity): String {
    return when {
        activity.readChildGameExtra() -> "Game Deal"
        matchesSweepsType() -> "Sweepstakes Deal"
        else -> "Deal"
    }
}

fun isChildGameDeal(activity: Activity): Boolean {
    return  activity.readChildGameExtra()
}

fun DealDetailsResponse.isSweepstakesDeal(): Boolean {
    return matchesSweepsType()
}

fun DealDetailsResponse.isClaimableDeal(): Boolean {
    return matchesClaimableType()
}

private fun Activity.readChildGameExtra(): Boolean {
    // Returns false when the intent has no such extra.
    return intent.getBooleanExtra("isChildGameDeal", false)
}

private fun DealDetailsResponse.matchesClaimableType(): Boolean {
    return DealType.equals("Claimable", ignoreCase = true)
}

private fun DealDetailsResponse.matchesSweepsType(): Boolean {
    return DealType.equals("Sweeps", ignoreCase = true)
}

fun checkDealClaimability(
    entityId: String,
    storeLatitude: String?,
    storeLongitude: String?,
    deviceId: String,
    entityType: String,
    location: Location
): Single<DealClaimability> {
    // The service path is appended with no separator, so baseUrl has to end with one.
    val uri = Uri.parse(ServiceConfig.baseUrl + "ComponentsService.svc/IsDeviceWithinStoreRadius")
    // Location accuracy is in meters and is sent as feet, so 10 m becomes "32.8". A null or
    // unparsable store coordinate is sent as Double.MIN_VALUE.
    val requestBody = CheckClaimRequest(
        deviceLatitude = location.latitude,
        deviceLongitude = location.longitude,
        // meters to feet
        gpsAccuracyInFeet = (location.accuracy * 3.28f).toString(),
        placeLatitude = storeLatitude?.toDoubleOrNull() ?: Double.MIN_VALUE,
        placeLongitude = storeLongitude?.toDoubleOrNull() ?: Double.MIN_VALUE,
        entityType = entityType,
        entityID = entityId,
        null,
        null
    ).toJson().toRequestBody("application/json; charset=utf-8".toMediaType())
    // The response body is parsed into DealClaimability, then flat-mapped through its
    // oniErrorSingle, which decides the final success or error.
    return postRequest(uri, requestBody)
        .map { json ->
            gsonInstance.fromJson(json, DealClaimability::class.java)
        }
        .flatMap { it.oniErrorSingle }
}

fun Array<DetailCategories>.findCategory(
    information: String
): DetailCategories? {
    return this
        .filter { category ->
            val groupId = category.GroupId.orEmpty()
            // A null GroupId counts as empty, so it is excluded. Among the categories left, the
            // first whose Information equals the argument is returned, or null if none does.
            groupId.startsWith("99999900") || groupId.startsWith("99999901")
        }
        .firstOrNull { it.Information == information }
}
