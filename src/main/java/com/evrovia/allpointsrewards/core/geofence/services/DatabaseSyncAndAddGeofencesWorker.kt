/*
 * A WorkManager job that, when geofencing is available, gets the device location, requests 100
 * nearby places for the retailer, sets a master geofence around that location, then stores the
 * places and adds geofences again. schedulePeriodicSync() runs it every 48 hours under one unique
 * name, and only while a network is connected. createWork() runs the Rx chain built by
 * syncAndAddGeofences(), which calls fetchNearbyPlaces(), computeRadius() and replacePlaces() in
 * that order. The sync time is saved only when the whole chain succeeds.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.content.Context
import android.location.Location
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.callbacks.ActivityException
import app.callbacks.getLocationMaybe
import app.config.UnitConverter
import app.geofence.setMasterGeofence
import app.geofence.PlacesApi
import app.geofence.SimpleGeofence
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.model.database.Place
import com.evrovia.allpointsrewards.view.getGeofenceUnavailableReason
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/*
* Geofence Database Sync and Geofence Sync Job.
*/

class DatabaseSyncAndAddGeofencesWorker(private val appContext: Context, params: WorkerParameters) :
    RxWorker(appContext, params) {

    companion object {

        fun schedulePeriodicSync() {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val request = PeriodicWorkRequest.Builder(DatabaseSyncAndAddGeofencesWorker::class.java, 48L, TimeUnit.HOURS)
                .addTag("DatabaseSyncWorker")
                .setConstraints(constraints)
                .build()
            // Because of REPLACE, each call cancels any pending run under this name and starts a
            // new 48-hour period. Repeated calls from startGeofencing() or the transition service
            // therefore do not stack up jobs.
            WorkManager.getInstance().enqueueUniquePeriodicWork("DatabaseSyncWorker", ExistingPeriodicWorkPolicy.REPLACE, request)
        }
    }

    override fun createWork(): Single<Result> {

        return syncAndAddGeofences(appContext)
            .map {
                // This timestamp is set only on success, so startGeofencing() keeps choosing a
                // full sync until one completes.
                AppPreferences.setGeofenceDatabaseSyncedTime()
                Result.success()
            }
            .onErrorReturn { e ->
                val message = "Geo: onStartJob(); $e"
                // Unavailable geofencing and location problems end the run as a failure with no
                // retry. Any other error, such as a network failure, is logged and retried with
                // WorkManager's backoff.
                when (e) {
                    is GeofenceException, is ActivityException -> {
                        Result.failure()
                    }
                    else -> {
                        e.logError()
                        Result.retry()
                    }
                }
            }
    }

    private fun syncAndAddGeofences(context: Context): Single<Unit> {

        // This first step fails fast with GeofenceException, so no location or network call is
        // made when geofencing is unavailable.
        return Single.create<Unit> {
            val errorGeofence = getGeofenceUnavailableReason()
            if (errorGeofence != null) {
                it.onError(GeofenceException(errorGeofence))
            } else {
                it.onSuccess(Unit)
            }
        }
            .flatMap {
                // A location error or an empty Maybe (toSingle raises an error) becomes an
                // ActivityException, so createWork() fails instead of retrying.
                context.getLocationMaybe(null, null)
                    .toSingle()
                    .onErrorResumeNext(Single.error(ActivityException()))
            }
            .flatMap { location ->
                fetchNearbyPlaces(context, location)
                    .doOnSuccess { places ->
                        val geofenceRadius =
                            computeRadius(places) -
                                    350f
                        // The radius is computeRadius() minus 350 metres. For example, with fewer
                        // than 100 places it is the 100-mile radius less 350 metres. The master
                        // geofence is set before the stored places are replaced.
                        val geofence = SimpleGeofence(1, location.latitude, location.longitude, geofenceRadius, -1, 3)
                        context.setMasterGeofence(geofence)
                    }
                    .subscribeOn(Schedulers.io())
            }
            .doOnSuccess { places ->
                // Only store the first 99 places.
                replacePlaces(places.take(99))
                // This runs only after the places table has been replaced with the new list.
                context.addGeofences()
            }
            .map {  }
            .subscribeOn(Schedulers.io())
    }

    private fun fetchNearbyPlaces(context: Context, location: Location): Single<List<Place>> {

        val placesService = AllPointRewardsApplication.getInstance().oniNetwork.retrofit.create(PlacesApi::class.java)

        val latitude = location.latitude
        val longitude = location.longitude

        return placesService.fetchNearbyPlaces(
            limit = 100,
            radius = 100.0,
            retailerId = context.retailerValue(),
            longitude = longitude,
            latitude = latitude
        )
        .map {
            // Each place's radius is converted with milesToMeters before it is stored, so later
            // code sees metres.
            it.map { place ->
                place.copy(radius = UnitConverter.milesToMeters(place.radius))
            }
        }
        .subscribeOn(Schedulers.io())

    }

    /**
     * Computes new radius given places. If there are at least 100 places,
     * then the radius is the distance from the origin to the last place.
     * Otherwise, the maximum radius coverage of 100 miles is used.
     *
     * @param places list of places from the API.
     */
    private fun computeRadius(places: List<Place>): Float {

        // With 99 or fewer places the full 100 miles is used. With a full page, only the last
        // entry's distance counts, and a null distance falls back to 100 miles.
        val newRadius = if (places.size <= 99) {
            UnitConverter.milesToMeters(100.0)
        } else {
            val finalPlace = places.last()
            val distanceToFurthestPlaceInMiles = finalPlace.distance
            UnitConverter.milesToMeters(distanceToFurthestPlaceInMiles ?: 100.0)
        }

        return newRadius.toFloat()
    }

    /**
     * Replaces the list of places stored in the database.
     *
     * @param places a list of places which will be the new set for geofences.
     */
    private fun replacePlaces(places: List<Place>) {
        val placesDao = AllPointRewardsApplication.getInstance().volatileDatabase.placesDao()
        // The table is dropped before the insert, so afterwards it holds exactly the new list and
        // any place not in it is removed.
        placesDao.dropTable()
        placesDao.insertPlaces(places)
    }

}
