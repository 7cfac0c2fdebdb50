/*
 * Decides when a Mixpanel profile sync is due, queues it with WorkManager, and computes the
 * profile values it reports. Both flags live in the app's global shared preferences: the
 * people-data flag is keyed by MixpanelWorker's constant, while the geocoding zipcode flag is read
 * and written here. needsSync pairs the session check with the first flag.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelWorker.Companion.ACTION_MIXPANEL_SEND_SILENT
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelWorker.Companion.PEOPLE_DATA_SYNCED
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * True once the signed-in user's profile has been pushed to Mixpanel; MixpanelWorker keeps the
 * flag.
 */
fun isPeopleDataSynced(): Boolean =
    AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean(PEOPLE_DATA_SYNCED, false)

/**
 * Queues a silent people-data sync, the MixpanelWorker path that sends no event.
 */
fun enqueueSyncWork() {
    // One-shot work with no constraints; the worker reads its action from the "sync" input key,
    // and the tag groups every such request.
    val work = OneTimeWorkRequest.Builder(MixpanelWorker::class.java)
        .setInputData(Data.Builder().putString("sync", ACTION_MIXPANEL_SEND_SILENT).build())
        .addTag("Mixpanel")
        .build()
    WorkManager.getInstance(AllPointRewardsApplication.instance).enqueue(work)
}

/**
 * Profile values MixpanelWorker sends with the people data.
 */
object MixpanelHelper {
    private const val GEOCODING_ZIPCODE_SYNCED = "geocodingZipcodeSynced"

    /**
     * A profile sync is due while a user is signed in whose data has not been synced yet.
     */
    fun needsSync(): Boolean = AppPreferences.hasSession && !isPeopleDataSynced()

    fun isGeocodingZipcodeSynced(): Boolean =
        AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean(GEOCODING_ZIPCODE_SYNCED, false)

    /**
     * This setter shares the getter's name; apply updates the in-memory value at once and writes
     * to disk in the background.
     */
    fun isGeocodingZipcodeSynced(synced: Boolean) {
        AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean(GEOCODING_ZIPCODE_SYNCED, synced).apply()
    }

    /**
     * Case and outer spaces are ignored, so " f " gives "Female"; anything else gives
     * "Unspecified".
     */
    fun getGenderLabel(sex: String): String = when (sex.trim().uppercase(Locale.ROOT)) {
        "M", "MALE" -> "Male"
        "F", "FEMALE" -> "Female"
        else -> "Unspecified"
    }

    /**
     * Whole years since the birth date, which starts with yyyy-MM-dd; null when it does not parse.
     */
    fun getAgeFromBirthdate(birthDate: String): Int? {
        val date = try {
            // Only the first ten characters are parsed, so a trailing time part is dropped; a
            // parse failure is caught and yields null.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate.take(10))
        } catch (e: Exception) {
            null
        } ?: return null
        val birth = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        // Day of year tells whether this year's birthday has passed: born on day 200 and checked
        // on day 150, a year difference of 30 becomes 29.
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--
        return age
    }

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun getLocationPermissionLabel(context: Context): String {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Before Android Q background location is not a separate permission, so the fine grant
        // alone counts.
        val background = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        return when {
            fine && background -> "Always"
            // Only fine location is checked, so coarse-only access reports "Denied".
            fine -> "When In Use"
            else -> "Denied"
        }
    }
}
