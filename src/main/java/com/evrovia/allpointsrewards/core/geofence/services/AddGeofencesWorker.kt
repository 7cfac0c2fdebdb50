package com.evrovia.allpointsrewards.core.geofence.services

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.view.getGeofenceUnavailableReason
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import java.util.concurrent.TimeUnit

/*
* Detects if should start Geofencing Service.
* Database Sync Job will also add geofences again.
*/

class AddGeofencesWorker(private val appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {

    /**
     * startGeofencing() schedules the database sync when the geofence database was never synced or
     * its 48-hour period has passed; otherwise it only adds geofences again for the stored places.
     */
    companion object {
        fun startGeofencing() {
            if (System.currentTimeMillis() - AppPreferences.geofenceDatabaseSyncedTime > TimeUnit.HOURS.toMillis(48)) {
                DatabaseSyncAndAddGeofencesWorker.schedulePeriodicSync()
            } else {
                WorkManager.getInstance().enqueue(OneTimeWorkRequest.from(AddGeofencesWorker::class.java))
            }
        }
    }

    override fun doWork(): Result {

        // A null reason means geofencing can be used; any non-null value blocks adding geofences.
        val errorGeofence = getGeofenceUnavailableReason()

        if (errorGeofence == null) {

            // Any throwable from adding geofences ends in failure rather than retry, so this run
            // is not repeated.
            return try {
                appContext.addGeofences()
                Result.success()
            } catch (e: Throwable) {
                val errorMessage = "Geo: startGeofencing(); Added Geofences Job Failure: $e"
                Result.failure()

            }

        } else {
            val errorMessage = "Geo: startGeofencing(); Could not start geofencing: $errorGeofence"
            // Geofencing is unavailable, so stored at-location state is cleared before failing.
            AllPointRewardsApplication.getInstance().volatileDatabase.placesDao().resetAllUserAtLocations()
            return Result.failure()
        }

    }
}
