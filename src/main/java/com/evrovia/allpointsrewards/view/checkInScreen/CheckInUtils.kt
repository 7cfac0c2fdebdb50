/*
 * Runs the two network steps of a place check-in and then presents the result.
 * getCheckIfStoreIsWithinRadius asks the service whether the device's location falls inside the
 * place's radius, and postCheckIn submits the check-in. Both are ConnectivityHost extensions so
 * they can compose connectivityTransformer with the host, and both turn a failure reported inside
 * the response body into an error Single. Two private helpers build the request bodies from the
 * device Location. checkInPlaceSuccess takes the check-in response, logs an analytics event and
 * shows a non-cancelable dialog that can route to a reward screen.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.app.Activity
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.common.generalErrorHandler
import app.option.toOption
import com.google.android.gms.maps.model.LatLng
import com.evrovia.allpointsrewards.model.CheckInPlaceBody
import com.evrovia.allpointsrewards.model.CheckInPlaceResponse
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.IsDeviceWithinStoreRadiusBody
import com.evrovia.allpointsrewards.model.IsDeviceWithinStoreRadiusResponse
import com.evrovia.allpointsrewards.model.oniErrorSingleForApi2
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.NewRewardActivity
import com.evrovia.allpointsrewards.view.launcher.RewardListActivity
import com.evrovia.ontherun.R
import io.reactivex.Single

/**
 * The result pairs the Location that was sent with the response, so the subscriber gets the same
 * fix it can pass to postCheckIn. Because the flag is compared with true, a null
 * IsDeviceWithinStoreRadius counts as outside.
 */
fun ConnectivityHost.getCheckIfStoreIsWithinRadius(
    checkInService: CheckInService,
    placeId: String,
    placeLatLng: LatLng,
    location: Location
): Single<Pair<Location, IsDeviceWithinStoreRadiusResponse>> {
    val radiusBody = buildRadiusBody(placeId, placeLatLng, location)
    return checkInService
        .isDeviceWithinStoreRadius(radiusBody)
        .compose(connectivityTransformer(this))
        .flatMap { response ->
            // Only a response without error and with the device inside the radius passes
            if (response.ErrorCode.isNullOrBlank() &&
                response.ErrorMessage.isNullOrBlank() &&
                true == response.IsDeviceWithinStoreRadius
            ) {
                Single.just(response)
            } else {
                // A failed check with no message still errors, with an empty text: blank
                // ErrorCode, null ErrorMessage and a false flag give DialogException("").
                val throwable = DialogException(response.ErrorMessage ?: "")
                Single.error<IsDeviceWithinStoreRadiusResponse>(throwable)
            }
        }
        .map { Pair(location, it) }
}

fun ConnectivityHost.postCheckIn(
    checkInService: CheckInService,
    placeId: String,
    location: Location
): Single<CheckInPlaceResponse> {
    val checkInBody = buildCheckInBody(placeId, location)
    return checkInService
        .checkInPlace(checkInBody)
        .compose(connectivityTransformer(this))
        .flatMap {
            // Only the exact string "False" counts as success; null, "false" or any other code
            // goes to oniErrorSingleForApi2.
            if (it.errorCode != "False") {
                it.oniErrorSingleForApi2
            } else {
                Single.just(it)
            }
        }
}

/**
 * Location.accuracy is in metres, and multiplying by 3.28084 gives feet, so an accuracy of 10 m is
 * sent as a string of about 32.81.
 */
private fun buildCheckInBody(placeId: String, location: Location): CheckInPlaceBody {
    return CheckInPlaceBody(
        placeId = placeId,
        latitude = location.latitude.toString(),
        longitude = location.longitude.toString(),
        gpsAccuracyInFeet = (location.accuracy * 3.28084f).toString()
    )
}

/**
 * Uses the same metres-to-feet conversion as buildCheckInBody, and sends device and place
 * coordinates side by side as decimal strings.
 */
private fun buildRadiusBody(
    placeId: String,
    placeLatLng: LatLng,
    location: Location
): IsDeviceWithinStoreRadiusBody {
    return IsDeviceWithinStoreRadiusBody(
        EntityType = "PLACE",
        EntityID = placeId,
        DeviceLatitude = location.latitude.toString(),
        DeviceLongitude = location.longitude.toString(),
        GPSAccuracyInFeet = (location.accuracy * 3.28084f).toString(),
        PlaceLatitude = placeLatLng.latitude.toString(),
        PlaceLongitude = placeLatLng.longitude.toString()
    )
}

/**
 * Takes the response of a successful postCheckIn; onClose is handed to the error handler or to the
 * dialog's dismiss listener rather than being called directly.
 */
fun Activity.checkInPlaceSuccess(data: CheckInPlaceResponse, onClose: () -> Unit) {
    // With no redirectionScreen, the error goes to generalErrorHandler, whose dismissal calls
    // onClose, and no dialog is built.
    if (data.redirectionScreen == null) {
        NullPointerException().toOption().flatMap(
            generalErrorHandler(onDismiss = { onClose() })
        )
        return
    }

    val redirectionScreen = data.redirectionScreen
    if (redirectionScreen == 3) {
        val analytics = AllPointRewardsApplication.instance.firebaseAnalytics
        val bundle = Bundle()
        bundle.putString("content_type", "check_in")
        analytics.logEvent("select_content", bundle)
    } else {
        val analytics = AllPointRewardsApplication.instance.firebaseAnalytics
        val bundle = Bundle()
        bundle.putString("content_type", "check_in")
        analytics.logEvent("select_content", bundle)
    }

    // setCancelable(false) stops back presses and outside taps from closing it, so only a button
    // dismisses it, which in turn fires the dismiss listener.
    val builder = AlertDialog.Builder(this)
    builder.setCancelable(false)
    if (data.messageHeader != null) {
        builder.setTitle(data.messageHeader)
    }

    if (data.checkInMessage != null) {
        builder.setMessage(data.checkInMessage)
    }

    // Screen 3 shows only an OK button; other values offer a redirect. Either way onClose runs when
    // the dialog goes away.
    if (data.redirectionScreen != 3) {
        builder.setPositiveButton(
            data.rightButtonText
        ) { _, _ ->
            val intent = when (data.redirectionScreen) {
                0 -> NewRewardActivity.createIntent()
                1 -> RewardListActivity.createIntent(
                    if (data.rewardInfo?.programRetailerId.isNullOrBlank()) {
                        retailerValue()
                    } else {
                        data.rewardInfo.programRetailerId
                    }
                )
                2 -> MyRewardsDetailsScreen.createIntent(
                    data.rewardInfo?.rewardId ?: "",
                    data.infoId,
                    data.rewardInfo?.programRetailerId,
                    rewardEarnedId = data.rewardInfo?.earnedRewardId
                )
                else -> null
            }

            // AlertDialog dismisses itself after a button handler runs, so onClose from the
            // dismiss listener follows the navigation.
            if (intent != null) startActivity(intent)
            else {
                Exception("invalid redirection screen (${data.redirectionScreen})")
                    .toOption()
                    .flatMap(generalErrorHandler(onDismiss = { onClose() }))
            }
        }

        // A null listener just closes the dialog, which still triggers onClose through the dismiss
        // listener.
        builder.setNegativeButton(data.leftButtonText, null)
        builder.setOnDismissListener { onClose() }
    } else {
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.setOnDismissListener { onClose() }
    }

    builder.show()
}
