/*
 * Runs queued analytics jobs in the background. An event job tracks one event and may first push
 * the signed-in user's profile, while a silent job only pushes the profile. The profile sync
 * blocks on a consumer fetch and, when needed, a postal-code geocoding call, then writes people
 * properties, identity, push token and Firebase user properties. Sign-out clears identity and sync
 * flags but keeps the GPS super properties. Flags in shared preferences and helper state decide
 * whether the profile and the registration city and state need refreshing.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.model.v1Service.NotificationType.EMAIL
import com.evrovia.allpointsrewards.model.v1Service.NotificationType.NOTIFICATIONS
import com.evrovia.allpointsrewards.model.v1Service.NotificationType.TEXT_MESSAGE
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType.ALCOHOL
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType.LOTTERY
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType.TOBACCO
import com.evrovia.allpointsrewards.model.v1Service.findRestrictions
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.getStandbyBucketName
import com.evrovia.allpointsrewards.view.isBackgroundRestricted
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryLookup
import app.prefs.AppPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import org.json.JSONObject
import retrofit2.create

class MixpanelWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val mixpanel = context.getMixpanel()

        // The sync key picks the kind of job, and any other or missing value fails the work
        // without a retry.
        return when (inputData.getString("sync")) {
            ACTION_MIXPANEL_SEND -> handleEvent(mixpanel, inputData)

            ACTION_MIXPANEL_SEND_SILENT -> syncPeopleData(mixpanel)

            else -> Result.failure()
        }
    }

    @Suppress("LongMethod", "ComplexCondition")
    private fun handleEvent(mixpanel: MixpanelAPI, inputData: Data): Result {
        // An unknown or missing label gives null; no event is then tracked, but the sync check in
        // the else branch still runs and the work succeeds.
        val event = MixpanelEvent.findByLabel(inputData.getString("event"))

        fun sendEvent() {
            if (event != null) {
                // The remaining input keys become event properties, and on API 28 and above the
                // app standby bucket and background restriction state are added.
                val map = inputData.keyValueMap.toMutableMap()
                // We don't want to send the event or sync properties to Mixpanel, so remove those
                map.remove("event")
                map.remove("sync")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    map += "Standby Bucket" to context.getStandbyBucketName()
                    map += "Background Restricted" to context.isBackgroundRestricted()
                }
                mixpanel.trackMap(event.label, map)
            }
        }

        // Order differs per branch: sign-out tracks and flushes before reset, while sign-in,
        // sign-up and profile update sync the profile first so the event follows the fresh
        // profile.
        when (event) {
            MixpanelEvent.SignOut -> {
                sendEvent()
                // GPS super properties are read before reset, which clears them, and are
                // registered again afterwards together with the platform.
                val map = mapOf(
                    "GPS City" to mixpanel.superProperties.optString("GPS City"),
                    "GPS Country" to mixpanel.superProperties.optString("GPS Country"),
                    "GPS State" to mixpanel.superProperties.optString("GPS State"),
                    "GPS Zipcode" to mixpanel.superProperties.optString("GPS Zipcode")
                )
                mixpanel.people.clearPushRegistrationId()
                mixpanel.flush()
                mixpanel.reset()
                AllPointRewardsApplication.instance.firebaseAnalytics.setUserId(null)
                // Clearing these flags and the last location sync time makes the next signed-in
                // sync redo the profile, the geocoding and the location update.
                savePeopleDataSynced(false)
                MixpanelHelper.isGeocodingZipcodeSynced(false)
                MixpanelUpdateLocationWorker.updateLastSyncTime(0L)
                mixpanel.registerSuperPropertiesMap(map)
                mixpanel.registerSuperPropertiesMap(mapOf("Platform" to "Android"))
            }
            MixpanelEvent.SignIn,
            MixpanelEvent.SignUp,
            MixpanelEvent.ProfileUpdate -> {
                // The sync's own result is ignored here, so a failed sync still ends the event
                // work as success.
                syncPeopleData(mixpanel, event)
                sendEvent()
            }
            else -> {
                // Other events sync the profile only when the helper reports that it is due.
                if (MixpanelHelper.needsSync()) {
                    syncPeopleData(mixpanel, event)
                }
                sendEvent()
            }
        }

        return Result.success()
    }

    private fun syncPeopleData(
        mixpanel: MixpanelAPI,
        mixpanelEvent: MixpanelEvent? = null,
    ): Result {
        // Returning success rather than failure or retry ends the silent job cleanly when nobody
        // is signed in.
        if (!AppPreferences.hasSession) {
            // Do not sync people data if the user is logged out
            return Result.success()
        }

        val consumerService = AllPointRewardsApplication.instance.oniNetwork.retrofit.create<ConsumerService>()
        return try {
            // The synced flag is set before the fetch, so it stays set even when a later step
            // throws.
            savePeopleDataSynced(true)
            // Update location when signed in
            MixpanelUpdateLocationWorker.updateLastSyncTime(0L)

            // Blocks the worker thread until the consumer profile arrives, and any error lands in
            // the catch below.
            val response = consumerService.getConsumer().blockingGet()
            with(mixpanel.people) {
                // Dollar-prefixed keys are Mixpanel's reserved profile fields. The address joins
                // both lines and trims, so "12 Main" with no second line becomes "12 Main", not
                // "12 Main " with a trailing space.
                setMap(
                    mapOf(
                        "\$email" to response.email,
                        "\$first_name" to response.firstName,
                        "\$last_name" to response.lastName,
                        "\$name" to "${response.firstName} ${response.lastName}",
                        "\$phone" to response.internationalCellNumber,
                        "Alt ID" to response.altId,
                        "Gender" to MixpanelHelper.getGenderLabel(response.sex ?: ""),
                        "Guid" to response.guid,
                        "Birthday" to response.birthDate,
                        "Age" to response.birthDate?.let { MixpanelHelper.getAgeFromBirthdate(it) },
                        "Alcohol Content" to response.restrictionSettings?.let {
                            it.findRestrictions(ALCOHOL)
                        },
                        "Tobacco Content" to response.restrictionSettings?.let {
                            it.findRestrictions(TOBACCO)
                        },
                        "Lottery Content" to response.restrictionSettings?.let {
                            it.findRestrictions(LOTTERY)
                        },
                        "Registration Zipcode" to response.postalCode,
                        "Registration Country" to response.country?.let { CountryLookup.findCountry(it)?.name.orEmpty() },
                        "Registration Address" to "${response.addressLine1.orEmpty()} ${response.addressLine2.orEmpty()}".trim(),
                        "Allow Notifications" to response.alertSettings?.let {
                            it.findStatus(NOTIFICATIONS)
                        },
                        "Allow Email" to response.alertSettings?.let { it.findStatus(EMAIL) },
                        "Allow Text Messages" to response.alertSettings
                            ?.let { it.findStatus(TEXT_MESSAGE) },
                        "Last Seen Platform" to "Android",
                        "Android Device ID" to context.deviceId(),
                        "Android Push Notification Status" to MixpanelHelper.areNotificationsEnabled(context),
                        "Android Location Authorization Status" to MixpanelHelper.getLocationPermissionLabel(context),
                    )
                )
            }

            // These two device properties exist only on API 28 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mixpanel.people.setMap(
                    mapOf(
                        "Android Standby Bucket" to context.getStandbyBucketName(),
                        "Android Background Restricted" to context.isBackgroundRestricted()
                    )
                )
            }


            // Registration platform is written only on sign-up, not on later syncs.
            if (mixpanelEvent == MixpanelEvent.SignUp) {
                mixpanel.people.set("Registration Platform", "Android")
            }

            // Geocoding runs until it is marked synced, and again on every profile update. With an
            // unknown country the country code is empty.
            if (!MixpanelHelper.isGeocodingZipcodeSynced() || mixpanelEvent == MixpanelEvent.ProfileUpdate) {
                val fetch = fetchAddress(response.postalCode.orEmpty(),
                    response.country?.let { CountryLookup.findCountry(it)?.code }.orEmpty()).blockingGet()
                // Each call of address(type) searches the first result for a component of that
                // type.
                val address = AddressComponentFinder(fetch)
                when (fetch?.status) {
                    "OK" -> {
                        // An OK result with a postal code stores the city as the locality long
                        // name and the state as the first-level area short name. An OK result
                        // without a postal code clears both, and either way geocoding is marked
                        // synced.
                        if (!address("postal_code")?.short_name.isNullOrBlank()) {
                            MixpanelHelper.isGeocodingZipcodeSynced(true)
                            mixpanel.people.setMap(
                                mapOf(
                                    "Registration City" to address("locality")?.long_name,
                                    "Registration State" to address("administrative_area_level_1")?.short_name
                                )
                            )
                        } else {
                            MixpanelHelper.isGeocodingZipcodeSynced(true)
                            mixpanel.people.setMap(
                                mapOf(
                                    "Registration City" to null,
                                    "Registration State" to null
                                )
                            )
                        }
                    }
                    // Do not update the synced status or any address info, so it can be synced later
                    "OVER_QUERY_LIMIT", "REQUEST_DENIED", "UNKNOWN_ERROR" -> {
                    }
                    // Any other status: mark as synced and clear the registration city and state
                    else -> {
                        MixpanelHelper.isGeocodingZipcodeSynced(true)
                        mixpanel.people.setMap(
                            mapOf(
                                "Registration City" to null,
                                "Registration State" to null
                            )
                        )
                    }
                }
            }

            // Identifies both the event stream and the people profile by the consumer guid, and
            // registers it as a super property so later events carry it.
            mixpanel.identify(response.guid)
            mixpanel.people.identify(response.guid)
            mixpanel.registerSuperProperties(JSONObject().put("User Guid", response.guid))
            // The stored push token is registered again after clearing any earlier ones on the
            // profile.
            AppPreferences.syncedPushToken?.let { pushToken ->
                mixpanel.people.clearPushRegistrationId()
                mixpanel.people.setPushRegistrationId(pushToken)
            }
            // Flushes so the profile and identity changes are sent now rather than on Mixpanel's
            // own schedule.
            mixpanel.flush()

            val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
            firebaseAnalytics.setUserId(response.guid)
            // Each value goes through toString, so missing restriction or alert settings are
            // stored as the text "null".
            firebaseAnalytics.setUserProperty("alcohol_content", response.restrictionSettings?.let { it.findRestrictions(ALCOHOL) }.toString())
            firebaseAnalytics.setUserProperty("tobacco_content", response.restrictionSettings?.let { it.findRestrictions(TOBACCO) }.toString())
            firebaseAnalytics.setUserProperty("lottery_content", response.restrictionSettings?.let { it.findRestrictions(LOTTERY) }.toString())
            firebaseAnalytics.setUserProperty("allow_notifications", response.alertSettings?.let { it.findStatus(NOTIFICATIONS) }.toString())
            firebaseAnalytics.setUserProperty("allow_email", response.alertSettings?.let { it.findStatus(EMAIL) }.toString())
            firebaseAnalytics.setUserProperty("allow_text_messages", response.alertSettings?.let { it.findStatus(TEXT_MESSAGE) }.toString())

            Result.success()
        } catch (e: Throwable) {
            e.logError()
            Result.retry()
        }
    }

    @SuppressLint("ApplySharedPref")
    private fun savePeopleDataSynced(synced: Boolean) {
        // Stores the flag under PEOPLE_DATA_SYNCED in the global preferences; apply writes it
        // asynchronously.
        AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean(PEOPLE_DATA_SYNCED, synced).apply()
    }

    /**
     * Geocodes a postal code within a country, subscribing on the io scheduler; the caller blocks
     * on the result.
     */
    private fun fetchAddress(postalCode: String, countryCode: String): Single<AddressData> = AllPointRewardsApplication.instance.oniNetwork.retrofit
        .create<AddressService>()
        .getAddress(postalCode = postalCode, country = countryCode)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    companion object {
        // These action strings are the values of the sync input key that doWork dispatches on.
        const val ACTION_MIXPANEL_SEND = "com.evrovia.ontherun.core.action.MIXPANEL_SEND"
        const val ACTION_MIXPANEL_SEND_SILENT = "com.evrovia.ontherun.core.action.MIXPANEL_SEND_SILENT"
        // Preference key for the people-data synced flag written by savePeopleDataSynced.
        internal const val PEOPLE_DATA_SYNCED = "peopleDataSynced_4"
    }
}
