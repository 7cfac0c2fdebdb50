/*
 * Saves one SimpleGeofence as JSON in the application's global shared preferences and reads it
 * back. The writer and the reader use the same preference key string resource, so a value written
 * by one is found by the other.
 */
package app.geofence

import android.content.Context
import app.either.Either
import com.google.gson.JsonSyntaxException
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R

/**
 * Resolves the key through the receiver context, but always writes to the application instance's
 * global preferences; apply() commits the write asynchronously.
 */
fun Context.setMasterGeofence(simpleGeofence: SimpleGeofence) {
    AllPointRewardsApplication.getInstance().globalSharedPreferences.edit().putString(
            getString(R.string.pref_db_geofence), simpleGeofence.toJson()
    ).apply()
}

/**
 * An absent key yields the empty default, and nullIfBlank returns null for it, so the function
 * exits early without parsing.
 */
fun loadMasterGeofence(): SimpleGeofence? {
    val json = AllPointRewardsApplication.getInstance().globalSharedPreferences.getString(
            AllPointRewardsApplication.getInstance().getString(R.string.pref_db_geofence), ""
    ).nullIfBlank() ?: return null
    // Only JsonSyntaxException is caught here; any other exception from Gson is not caught and
    // reaches the caller.
    val result: Either<JsonSyntaxException, SimpleGeofence> = try {
        Either.right(gsonInstance.fromJson(json, SimpleGeofence::class.java))
    } catch (e: JsonSyntaxException) {
        Either.left(e)
    }
    return when (result) {
        // a stored value that no longer parses is treated as missing
        is Either.Left -> null
        is Either.Right -> result.value
    }
}
