/*
 * Checks the prerequisites for a device location and then fetches one for a CallbackHost, all as
 * Rx streams. hasLocationRequirements* runs three checks in order: Google Play services, the
 * fine-location permission (optionally preceded by a rationale dialog) and the device location
 * settings. Each check that needs the user parks its emitter in a list on the host's
 * locationMixin. Those emitters are signalled and the list cleared only by
 * onActivityResultLocation and onRequestPermissionsResultLocation, so the host must forward its
 * results there. getLocationMaybe then uses a recent cached fix, or else listens to live updates
 * for a few seconds and keeps the most accurate one.
 */
package app.callbacks

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.evrovia.ontherun.BuildConfig
import com.evrovia.ontherun.R
import app.option.Option
import app.option.toNullable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * These are shorthands for the emitter lists and the activity held by locationMixin; activityHost
 * and activityHostContext both return the same activity.
 */
private val CallbackHost.settingsEmitters
    get() = locationMixin.locationSettingsEmitters

private val CallbackHost.permissionEmitters
    get() = locationMixin.locationPermissionEmitters

private val CallbackHost.rationaleEmitters
    get() = locationMixin.locationRationaleEmitters

val CallbackHost.activityHost: AppCompatActivity
    get() = locationMixin.activity

val CallbackHost.activityHostContext: AppCompatActivity
    get() = locationMixin.activity

private fun CallbackHost.checkPermissionMaybe(): Maybe<Unit> {
    // Maybe.just(Unit).flatMap defers the permission check to subscription time, so it reflects
    // the permission state when the chain actually runs.
    return Maybe.just(Unit)
        .flatMap {
            if (activityHostContext.isFineLocationGranted()) {
                Maybe.just(Unit)
            } else {
                // If the user declines the rationale, the Maybe completes empty and the system
                // prompt is never requested; otherwise the prompt follows.
                showRationaleMaybe()
                    .flatMap {
                        requestLocationPermissionMaybe()
                    }
            }
        }
        .subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Succeeds with Unit only when all three checks pass in order. Any check that ends empty (Play
 * dialog cancelled, permission refused, settings change declined) makes the whole Maybe complete
 * empty, and the later checks never run.
 */
fun CallbackHost.hasLocationRequirementsMaybe(): Maybe<Unit> {
    return activityHost
        .hasGooglePlayMaybe()
        .flatMap {
            checkPermissionMaybe()
        }
        .flatMap {
            checkLocationSettingsMaybe()
        }
}

/**
 * Runs the same chain as hasLocationRequirementsMaybe, but each empty step becomes a distinct
 * error: ListenerException for Play services, HandlerException for the permission and
 * ErrorException for the settings. Callers can therefore tell which requirement failed.
 */
fun CallbackHost.hasLocationRequirementsSingle(): Single<Unit> {
    return activityHost
        .hasGooglePlayMaybe()
        .switchIfEmpty(Maybe.error(ListenerException()))
        .toSingle()
        .flatMap {
            checkPermissionMaybe()
                .switchIfEmpty(Maybe.error(HandlerException()))
                .toSingle()
        }
        .flatMap {
            checkLocationSettingsMaybe()
                .switchIfEmpty(Maybe.error(ErrorException()))
                .toSingle()
        }
}

/**
 * Passes straight through when the settings already allow a high-accuracy request. A
 * ResolvableApiException instead opens the system resolution dialog and waits for
 * onActivityResultLocation, and any other error is passed on unchanged.
 */
private fun CallbackHost.checkLocationSettingsMaybe(): Maybe<Unit> {
    return checkLocationSettingsSingle()
        .subscribeOn(AndroidSchedulers.mainThread())
        .map(SettingsResponseIgnorer)
        .toMaybe()
        .onErrorResumeNext { throwable: Throwable ->
            if (throwable is ResolvableApiException) {
                Maybe.create<Unit> {
                    // Only the first waiting subscriber launches the dialog; later ones just join
                    // the list and receive the same outcome.
                    if (settingsEmitters.isEmpty()) {
                        // The result comes back through onActivityResultLocation with request
                        // code 1232, which must stay in step with that handler.
                        throwable.startResolutionForResult(activityHostContext, 1232)
                    }
                    settingsEmitters.add(it)
                }.subscribeOn(AndroidSchedulers.mainThread())
            } else {
                Maybe.error<Unit>(throwable)
            }
        }
}

/**
 * Asks the settings client whether the current device settings allow a high-accuracy request.
 * SettingsCheckListener turns the task's outcome into success or error of this Single, so an unmet
 * setting arrives as an error, which checkLocationSettingsMaybe inspects.
 */
fun CallbackHost.checkLocationSettingsSingle(): Single<LocationSettingsResponse> {
    return Single.create {
        val result = LocationServices.getSettingsClient(activityHostContext)
            .checkLocationSettings(
                LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest().apply { priority = LocationRequest.PRIORITY_HIGH_ACCURACY })
                    .setAlwaysShow(true)
                    .build()
            )

        result.addOnCompleteListener(SettingsCheckListener(result, it))
    }
}

private fun CallbackHost.requestLocationPermissionMaybe(): Maybe<Unit> {
    return Maybe.create<Unit> {
        // As with the settings check, only the first pending subscriber fires the system prompt;
        // its answer comes back through onRequestPermissionsResultLocation under request code
        // 1232.
        if (permissionEmitters.isEmpty()) {
            ActivityCompat.requestPermissions(
                activityHostContext, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1232
            )
        }
        permissionEmitters.add(it)
    }
        .subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Emits Unit at once when the platform says no rationale is needed. Otherwise, only the first
 * waiter shows a non-cancellable dialog: its OK button succeeds every waiting emitter, and its
 * Cancel button completes them empty.
 */
fun CallbackHost.showRationaleMaybe(): Maybe<Unit> {
    return Maybe.create<Unit> {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activityHostContext, Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            if (rationaleEmitters.isEmpty()) {
                AlertDialog
                    .Builder(activityHostContext)
                    .setTitle(activityHostContext.getString(R.string.location_permissions))
                    .setMessage(
                        activityHostContext.getString(R.string.default_location_permissions_rationale)
                    )
                    .setPositiveButton(
                        activityHostContext.getString(R.string.ok)
                    ) { _, _ ->
                        rationaleEmitters.forEach {
                            it.onSuccess(Unit)
                        }
                        // Clearing after notifying lets the next rationale request show a fresh
                        // dialog; if the list stayed non-empty, no dialog would appear again.
                        rationaleEmitters.clear()
                    }
                    .setNegativeButton(
                        activityHostContext.getString(R.string.cancel)
                    ) { _, _ ->
                        rationaleEmitters.forEach {
                            it.onComplete()
                        }
                        rationaleEmitters.clear()
                    }
                    .setCancelable(false)
                    .show()
            }
            rationaleEmitters.add(it)
        } else {
            it.onSuccess(Unit)
        }
    }
        .subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Accepts a fix whose accuracy is at most desiredAccuracy, which defaults to 120 when null; for
 * example 119.5 passes and 121 fails.
 */
private fun Location.isAccurateEnough(desiredAccuracy: Float?): Boolean {
    // Mock locations are rejected in release builds.
    if (BuildConfig.BUILD_TYPE == "release") {
        if (isFromMockProvider) return false
    }
    return accuracy <= (desiredAccuracy ?: 120F)
}

/**
 * Completes empty if any requirement fails. Once all requirements pass, a missing fix surfaces as
 * ActivityException from getLocationSingle rather than as empty.
 */
fun CallbackHost.askLocationRequiredMaybe(
    accuracy: Float? = null,
    timeoutInSeconds: Long? = null
): Maybe<Location> {
    return hasLocationRequirementsMaybe()
        .flatMap {
            activityHostContext.getLocationSingle(accuracy, timeoutInSeconds).toMaybe()
        }
}

fun CallbackHost.askLocationRequiredSingle(
    accuracy: Float? = null,
    timeoutInSeconds: Long? = null
): Single<Location> {
    // Every failure here is an error: either a requirement exception from
    // hasLocationRequirementsSingle or, when no fix arrives, ActivityException from
    // MissingLocationSource.
    return hasLocationRequirementsSingle()
        .flatMap {
            activityHostContext.getLocationSingle(accuracy, timeoutInSeconds)
        }
}

fun CallbackHost.onActivityResultLocation(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
        1232 -> {
            // RESULT_OK means the user accepted the settings change; any other result completes
            // the waiters empty.
            if (resultCode == Activity.RESULT_OK) {
                settingsEmitters.forEach {
                    it.onSuccess(Unit)
                }
            } else {
                settingsEmitters.forEach {
                    it.onComplete()
                }
            }
            // Clearing lets the next unmet settings check launch the resolution dialog again.
            settingsEmitters.clear()
        }
    }
}

private fun AppCompatActivity.isFineLocationGranted(): Boolean {
    return ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}

fun Context.getLocationSingle(
    accuracy: Float? = null,
    timeoutInSeconds: Long? = null
): Single<Location> {
    // MissingLocationSource turns an empty getLocationMaybe into an ActivityException error.
    return getLocationMaybe(accuracy, timeoutInSeconds)
        .switchIfEmpty(MissingLocationSource)
}

/**
 * Tries to
 * 1. Use the location cached by the FusedLocationProviderClient if it is recent and accurate enough.
 * 2. Request for a gps/network location using the FusedLocationProviderClient,
 *    only allowing locations which are as accurate as the accuracy.
 */
fun Context.getLocationMaybe(
    accuracy: Float? = null,
    timeoutInSeconds: Long? = null
): Maybe<Location> {
    // The cached fix is used only if it is under two minutes old and accurate enough. For example,
    // with accuracy null, a fix that is 90 seconds old with accuracy 50 is emitted directly and no
    // updates are requested. Both a cached fix and a live fix pass through LocationUpdateConsumer.
    return lastLocationSingle(this).flatMapMaybe { lastLocationOption ->
        lastLocationOption.toNullable().let { location ->
            if (location != null &&
                System.currentTimeMillis() - location.time < TimeUnit.MINUTES.toMillis(2) &&
                location.isAccurateEnough(accuracy)
            ) {
                Maybe.just(location)
            } else {
                // Empty hands over to the live stage. Updates are collected on the main thread for
                // timeoutInSeconds (6 if null), fixes that are not accurate enough are dropped,
                // and reduce keeps the smallest accuracy, so accuracies 40, 25 and 30 yield the 25
                // fix. If none pass, the result is empty. takeUntil disposes the source, which
                // removes the update callback. An error from lastLocationSingle skips this stage
                // entirely.
                Maybe.empty()
            }
        }
    }.switchIfEmpty(
        Observable.create(LocationUpdatesSource)
            .subscribeOn(AndroidSchedulers.mainThread())
            .takeUntil(
                Observable.just(Unit)
                    .delay(
                        if (timeoutInSeconds == null) 6L else timeoutInSeconds,
                        TimeUnit.SECONDS
                    )
            )
            .filter { it.isAccurateEnough(accuracy) }
            .reduce(LocationAccuracyComparator)
    ).doOnSuccess(LocationUpdateConsumer)
}

/**
 * Maps a found fix to Option.some and no fix to Option.none. An empty result therefore means a
 * requirement was not met, while none means the requirements passed but no fix came in.
 */
fun CallbackHost.askLocationMaybe(
    accuracy: Float? = null,
    timeoutInSeconds: Long? = null
): Maybe<Option<Location>> {
    return hasLocationRequirementsMaybe()
        .flatMap {
            activityHostContext.getLocationMaybe(accuracy, timeoutInSeconds)
                .map(OptionOfLocation)
                .defaultIfEmpty(Option.none)
        }
}

/**
 * Succeeds when Play services are available and completes empty when the problem is not
 * user-resolvable. For a resolvable problem it shows the platform error dialog, and completes
 * empty if that dialog is cancelled.
 */
private fun Activity.hasGooglePlayMaybe(): Maybe<Unit> {
    return Maybe.create<Unit> { emitter ->
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode == ConnectionResult.SUCCESS) {
            emitter.onSuccess(Unit)
        } else if (googleApiAvailability.isUserResolvableError(resultCode)) {
            googleApiAvailability
                .getErrorDialog(this, resultCode, 1232, DialogCancelListener(emitter))
                .show()
        } else {
            emitter.onComplete()
        }
    }
        .subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Reads the fused provider's cached last location as an Option. Without fine-location permission
 * it fails with DialogException, because an exception thrown inside Single.create is delivered as
 * onError.
 */
private fun lastLocationSingle(context: Context): Single<Option<Location>> {
    return Single.create<Option<Location>> {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val task = LocationServices.getFusedLocationProviderClient(context).lastLocation
            task.addOnCompleteListener(LastLocationListener(task, it))
        } else {
            throw DialogException()
        }
    }
        .subscribeOn(AndroidSchedulers.mainThread())
}

fun CallbackHost.onRequestPermissionsResultLocation(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
) {
    when (requestCode) {
        1232 -> {
            // Any granted entry counts as success; an empty grantResults completes the waiters
            // empty.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                permissionEmitters.forEach {
                    it.onSuccess(Unit)
                }
            } else {
                permissionEmitters.forEach {
                    it.onComplete()
                }
            }
            // Clearing lets a later permission check issue a new system prompt.
            permissionEmitters.clear()
        }
    }
}
