/*
 * Reverse-geocodes a device location in the background and stores the place in preferences and
 * Mixpanel. enqueueLocationUpdate schedules a one-time request only when more than five minutes
 * have passed since the stored sync time. doWork reads coordinates and the fix time, looks up one
 * US-locale address, saves its country code with that time, and registers GPS super properties.
 * With a session and synced people data, it also sets the same values on the Mixpanel person. Any
 * lookup that does not throw, even one finding no address, records the current time as the last
 * sync.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import androidx.work.workDataOf
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import java.util.Locale
import java.util.concurrent.TimeUnit

class MixpanelUpdateLocationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val latitude = inputData.getDouble("latitudeKey", 0.0)
        val longitude = inputData.getDouble("longitudeKey", 0.0)
        val reverseGeocodingSyncFlag = inputData.getLong("timeKey", 0)

        // Zero counts as missing for each input, so a fix exactly on the equator or prime meridian
        // fails the work.
        if (latitude != 0.0 && longitude != 0.0 && reverseGeocodingSyncFlag != 0L) {
            val application = AllPointRewardsApplication.instance
            val geocoder = Geocoder(application, Locale.US)
            try {
                // firstOrNull turns an empty result into null, skipping straight to the sync-time
                // update.
                val address = geocoder.getFromLocation(latitude, longitude, 1).firstOrNull()
                if (address != null) {
                    address.countryCode?.let {
                        AppPreferences.setCountryCode(it)
                        AppPreferences.setCountryCodeRetrievalTime(reverseGeocodingSyncFlag)
                    }
                    // adminArea is looked up in stateCodes and kept unchanged when no entry
                    // matches.
                    getMixpanel(application).registerSuperPropertiesMap(
                        mapOf(
                            "GPS Zipcode" to address.postalCode,
                            "GPS City" to address.locality,
                            "GPS State" to address.adminArea?.let { code -> StateAbbreviations.stateCodes[code] ?: code },
                            "GPS Country" to address.countryName
                        )
                    )

                    if (AppPreferences.hasSession && isPeopleDataSynced()) {
                        getMixpanel(application)
                            .people
                            .setMap(
                                mapOf(
                                    "GPS Zipcode" to address.postalCode,
                                    "GPS City" to address.locality,
                                    "GPS State" to address.adminArea?.let { code -> StateAbbreviations.stateCodes[code] ?: code },
                                    "GPS Country" to address.countryName
                                )
                            )
                    }
                }
                updateLastSyncTime()
            } catch (throwable: Throwable) {
                throwable.logError()
                return Result.failure()
            }
            return Result.success()
        }
        else {
            return Result.failure()
        }
    }

    companion object {
        fun enqueueLocationUpdate(location: Location) {
            // The sync time is written only when a request runs, so several requests can be queued
            // before the first finishes.
            if (isSyncDue()) {
                val request = OneTimeWorkRequest.Builder(MixpanelUpdateLocationWorker::class.java)
                    .setInputData(
                        workDataOf(
                            "latitudeKey" to location.latitude,
                            "longitudeKey" to location.longitude,
                            "timeKey" to location.time
                        )
                    )
                    .addTag("Mixpanel")
                    .build()
                WorkManager.getInstance().enqueue(request)
            }
        }

        fun updateLastSyncTime(timestamp: Long = System.currentTimeMillis()) {
            saveLastSyncTime(timestamp)
        }

        @SuppressLint("ApplySharedPref")
        private fun saveLastSyncTime(timestamp: Long) {
            AllPointRewardsApplication.instance.globalSharedPreferences
                .edit()
                .putLong("ReverseGeocodingSyncedSuper", timestamp)
                .apply()
        }

        /**
         * A missing key reads as 0, so the first call is always due. With the last sync at
         * 1,000,000 ms and the clock at 1,300,000, the gap equals 300,000 and is not greater, so
         * no sync is due. One millisecond later, it is.
         */
        private fun isSyncDue(): Boolean {
            val reverseGeocodingSyncFlag = AllPointRewardsApplication.instance.globalSharedPreferences
                .getLong("ReverseGeocodingSyncedSuper", 0)
            return System.currentTimeMillis() - reverseGeocodingSyncFlag > TimeUnit.MINUTES.toMillis(5)
        }
    }
}
