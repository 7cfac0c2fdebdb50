/*
 * Builds the request bodies for the app launch, dashboard, notification delete and dashboard
 * notification calls, and turns each service call into an RxJava Single. Device facts come from
 * the top-level values read once at load; screen density, retailer and device id come from the
 * Context or Activity receiver. Each function then decides how errors reach the subscriber. The
 * launch and delete calls unwrap server errors with oniErrorSingle, the dashboard call checks its
 * own error fields, and the notifications call returns the service Single as it is.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import app.config.ServiceConfig
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.activityFor
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.screenDensity
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Sent as AppVersion by every body below.
 */
private val applicationVersion = "6.12.0"
private const val deviceOS = "Android"
/**
 * Read once when the file is first loaded and reused by every request body built below.
 */
private val osVersion = Build.VERSION.RELEASE
/**
 * Manufacturer and model joined by one space, sent as ModelNumber.
 */
private val modelNumber = "${Build.MANUFACTURER} ${Build.MODEL}"
/**
 * Joined straight onto ServiceConfig.baseUrl with no separator, so the base must end in "/". Every
 * body sends it as requestUrl, even the bodies for other endpoints.
 */
private val GET_DASHBOARD_INFORMATION = "${ServiceConfig.baseUrl}ComponentsService.svc/GetDashBoardInformation"

/**
 * Sends the same body as the dashboard request, but takes the login id from LoginId.current(), so
 * it can be null before sign-in.
 */
fun Activity.getAppLaunchSingle(service: AppLaunchService): Single<SplashScreen> {
    // Miles is fixed at "0" here and in the other two bodies that carry it.
    val body = DashboardInformationBody(
        LoginId = LoginId.current()?.value,
        OSResolutionType = screenDensity(),
        requestUrl = GET_DASHBOARD_INFORMATION,
        responseClassName = DashboardInformation::class.java.name,
        AppRetailerId = retailerValue(),
        AppVersion = applicationVersion,
        DeviceId = deviceId(),
        Miles = "0",
        ModelNumber = modelNumber,
        OSVersion = osVersion,
        OSType = deviceOS)
    // Errors the server reports inside the body are turned into a failed Single, and the request
    // is subscribed on the io scheduler.
    return service.postAppLaunch(body)
        .flatMap { it.oniErrorSingle }
        .subscribeOn(Schedulers.io())
}

/**
 * Takes the LoginId from the caller rather than from LoginId.current(), so the body carries
 * whatever value the caller holds.
 */
fun Activity.getDashboardInformationSingle(service: DashboardInformationService, loginId: LoginId): Single<DashboardInformation> {
    val body = DashboardInformationBody(
        LoginId = loginId.value,
        OSResolutionType = screenDensity(),
        requestUrl = GET_DASHBOARD_INFORMATION,
        responseClassName = DashboardInformation::class.java.name,
        AppRetailerId = retailerValue(),
        AppVersion = applicationVersion,
        DeviceId = deviceId(),
        Miles = "0",
        ModelNumber = modelNumber,
        OSVersion = osVersion,
        OSType = deviceOS)
    // No subscribeOn here, unlike the app launch call, so the caller decides which scheduler the
    // request runs on.
    return service.postDashboardInformation(body)
        .flatMap { dashboardInformation ->
            when {
                // An error message takes precedence over an error code, and both are checked
                // before the counts, so a response carrying an error is never reported as bad
                // data.
                !dashboardInformation.ErrorMessage.isNullOrBlank() ->
                    Single.error<DashboardInformation>(DialogException(dashboardInformation.ErrorMessage))
                // The code is formatted into the R.string.error_code text, so the user sees a
                // message rather than a bare code.
                !dashboardInformation.ErrorCode.isNullOrBlank() ->
                    Single.error<DashboardInformation>(DialogException(getString(R.string.error_code, dashboardInformation.ErrorCode)))
                // A response with no error but a null or empty DashBoardCounts list is rejected
                // here, so subscribers only ever receive dashboards that have counts.
                dashboardInformation.DashBoardCounts.isNullOrEmpty() ->
                    Single.error<DashboardInformation>(Exception("Bad Data"))
                else -> Single.just(dashboardInformation)
            }
        }
}

fun ConnectivityHost.getDeleteNotificationSingle(service: DeleteNotificationService, inAppNotificationId: String): Single<DeleteNotification> {
    // Shorter than the dashboard body, with no density, model, OS version or location;
    // AppRetailerId is the app_retailer_value resource passed through nullIfBlank.
    val body = DeleteNotificationPostBody(
        LoginId = LoginId.current()?.value,
        OSType = "Android",
        AppVersion = applicationVersion,
        AppRetailerId = nullIfBlank(activityFor(host = this).getString(R.string.app_retailer_value)),
        DeviceId = activityFor(host = this).deviceId(),
        InAppNotificationId = inAppNotificationId)
    // The no-connection dialog is composed before the server error is unwrapped, so it only
    // handles failures of the request itself.
    return service.postDeleteNotification(body)
        .compose(connectivityTransformer<DeleteNotification>(host = this))
        .flatMap { it.oniErrorSingle }
}

/**
 * Location is optional; without it latitude and longitude are sent as null, not zero.
 */
fun DashboardNotificationsService.getDashboardNotificationsSingle(context: Context, location: Location? = null): Single<DashboardNotifications> {
    // OSResolutionType is null here, where the other bodies send the screen density.
    val body = GetDashboardNotificationsPostBody(
        LoginId = LoginId.current()?.value,
        OSResolutionType = null,
        requestUrl = GET_DASHBOARD_INFORMATION,
        responseClassName = DashboardInformation::class.java.name,
        AppRetailerId = context.retailerValue(),
        AppVersion = applicationVersion,
        DeviceId = context.deviceId(),
        Miles = "0",
        ModelNumber = modelNumber,
        OSVersion = osVersion,
        OSType = deviceOS,
        Latitude = location?.latitude?.toString(),
        Longitude = location?.longitude?.toString())
    // Returned as the service gives it, with no error unwrapping, connectivity handling or
    // scheduler, so the caller supplies all three.
    return postDashboardNotifications(body)
}
