/*
 * Downloads a JSON configuration in the background and writes its per-feature settings into app
 * state. schedule enqueues a unique periodic ConfigWorker that runs every 24 hours and needs a
 * network connection. doWork calls downloadConfigData, which builds the config URL, fetches it on
 * the IO dispatcher, hands the text to saveConfig and then records the sync in AppPreferences.
 * saveConfig parses the text once, then stores the toggle and settings of each Feature whose key
 * appears in it. A Left result or a thrown exception becomes Result.retry, so the worker never
 * returns failure.
 */
package com.evrovia.allpointsrewards.core.config

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import app.either.Either
import com.evrovia.allpointsrewards.core.fcm.NotificationChannel2
import com.evrovia.allpointsrewards.core.fcm.initChannel
import com.evrovia.allpointsrewards.view.dialogs.isConnected
import com.evrovia.allpointsrewards.view.fetchUrlText
import com.evrovia.allpointsrewards.view.getCountryIsoOfDevice
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.optNonNullString
import com.evrovia.allpointsrewards.view.optNullableString
import com.evrovia.allpointsrewards.view.parseJsonObject
import com.evrovia.ontherun.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * WorkManager creates this worker; it keeps the context to read resources and system services in
 * doWork and saveConfig.
 */
class ConfigWorker(
    private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // With no connection it asks WorkManager to retry later instead of attempting a download
        // that would fail.
        if (!context.isConnected()) return Result.retry()
        return try {
            // Only a failed fetch gives Left here; if the text cannot be parsed, saveConfig logs
            // it and returns, and the result is still Right, so the run succeeds.
            val result = downloadConfigData(context)
            when (result) {
                // retry when failed
                is Either.Left -> Result.retry()
                is Either.Right -> Result.success()
            }
        } catch (exception: Exception) {
            // Exceptions that escape saveConfig's per-feature handling, such as from its setup
            // before the loop, land here and are retried.
            logError(exception)
            Result.retry()
        }
    }

    companion object {
        /**
         * WorkManager holds back each run until a network is connected.
         */
        private val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        /**
         * The work is unique under the name "ConfigWorker" with REPLACE, so calling schedule again
         * replaces the existing periodic request and does not add a second one.
         */
        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<ConfigWorker>(24, TimeUnit.HOURS)
                .setConstraints(constraints).addTag("ConfigWorker").build()

            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("ConfigWorker", ExistingPeriodicWorkPolicy.REPLACE, request)
        }

        /**
         * Reads AppPreferences on each access; it is true whenever the stored code differs from
         * 6120099.
         */
        val isSyncDue get() = AppPreferences.lastConfigSyncVersionCode != 6120099

        /**
         * Also callable outside the worker; it returns the response text on success, or the
         * fetch's Left unchanged.
         */
        suspend fun downloadConfigData(context: Context): Either<Exception,String> {
            return withContext(Dispatchers.IO) {
                // The result has the form
                // /v2/configs?retailerId=…&platform=…&version=6.12.0&locale=…, with the query
                // values encoded by Uri.Builder.
                val uri = Uri.parse("https://api2.loyalty-service.example/")
                    .buildUpon().appendPath("v2").appendPath("configs")
                    .appendQueryParameter("retailerId", context.retailerValue())
                    .appendQueryParameter("platform", context.getString(R.string.OS))
                    .appendQueryParameter("version", "6.12.0")
                    .appendQueryParameter("locale", context.getCountryIsoOfDevice())
                    .build()

                when (val r = fetchUrlText(uri)) {
                    is Either.Left -> r
                    is Either.Right -> {
                        saveConfig(context, r.value);
                        // Reached only after a successful fetch and after saveConfig has run, even
                        // when the text did not parse.
                        AppPreferences.setLastConfigSyncVersionCode();
                        Either.right(r.value)
                    }
                }
            }
        }

        /**
         * If the text is not a JSON object, it returns before any setting is stored.
         */
        private fun saveConfig(context: Context, string: String) {
            val config = when (val r1 = parseJsonObject(string)) {
                is Either.Left -> {
                    r1.value.printStackTrace();logError(r1.value);return}
                is Either.Right -> r1.value
            }

            // Only top-level keys are matched; a feature absent from the response keeps whatever
            // state it had stored before.
            val relatedFeatures = Feature.values().filter { config.has(it.key) }


            // Each feature gets its own try block, so bad JSON for one feature is logged and the
            // remaining features are still applied.
            for (feature in relatedFeatures) {
                // stores the feature's enabled state and returns its settings
                fun toggle() = config.getJSONObject(feature.key).also {setFeatureToggle(feature, if (it.optBoolean("enabled")) ToggleState.On else ToggleState.Off)}

                try {
                    when (feature) {
                        Feature.Geofence, Feature.FeedbackRequestDialog, Feature.CheckIn, Feature.MobileId, Feature.DistanceUnitConversion, Feature.MobileCodes ,
                            Feature.AltId -> { toggle() }
                        // supportDigitalCards reads as false when it is absent.
                        Feature.CardManagement -> { val f = toggle(); setCardManagementDigitalEnabledFlag(f.optBoolean("supportDigitalCards")) }
                        // No toggle is stored for Legal; if the value is not an object, both URLs
                        // are left as they were.
                        Feature.Legal -> with(config.optJSONObject(feature.key)) {
                            when (this) {
                                null -> {}
                                else -> {
                                    termsAndConditionsUrl = optNullableString("termsAndConditions")
                                    privacyPolicyUrl = optNullableString("privacyPolicy")
                                }
                            }
                        }
                        Feature.MobilePay -> {
                            val json = config.optJSONObject(feature.key)
                            // Returns null when supportedSystems or the named system is missing,
                            // otherwise the pump and store booleans, each false when absent.
                            fun posFlags(system: String) : FlagPair? {
                                return json?.optJSONObject("supportedSystems")?.optJSONObject(system)?.run {
                                    FlagPair(optBoolean("pump"), optBoolean("store"))
                                }
                            }

                            if (json != null) {
                                shouldEnablePayAtPump = json.optBoolean("payAtPump")
                                isPayInStoreEnabled = json.optBoolean("payInStore")
                                mobilePayTitle = json.optNullableString("featureTitle")
                                mobilePayLogo = json.optNullableString("featureLogo")
                                learnMoreLink = json.optNullableString("learnMoreLink")
                                ziplineMerchantId = json.optNonNullString("ziplineMerchantId", "")
                                backgroundColor = json.optJSONObject("background")?.optNullableString("color")
                                backgroundImage = json.optJSONObject("background")?.optNullableString("image")

                                // optDouble gives NaN when storeRadius is missing or not numeric,
                                // and then the old radius is kept; for example, 1.5 is stored as
                                // 1.5f.
                                val num = json.optDouble("storeRadius")
                                if (!num.isNaN()) storeRadius = num.toFloat()

                                val gradients = json.optJSONObject("background")?.optJSONArray("gradient")
                                val gradientStart = gradients?.optNullableString(0)
                                val gradientEnd = gradients?.optNullableString(1)
                                // Up to two entries; a missing one (gradient array shorter or
                                // absent) is left out.
                                backgroundGradientColors = listOfNotNull(gradientStart,gradientEnd)

                                // Matching ignores case, so "v2" becomes V2; a null, missing or
                                // unknown value maps to Default.
                                val v = json.optNullableString("version")?.uppercase().let {
                                    when(it) {
                                        "V1" -> MobilePayVersion.V1
                                        "V2" -> MobilePayVersion.V2
                                        else -> MobilePayVersion.Default
                                    }
                                }
                                mobilePayVersion = v

                                // The positions are commander, rlm and mrd, in that order; any of
                                // them is null when its system is not listed.
                                val pos = SupportedPosConfig(posFlags("commander"), posFlags("rlm"), posFlags("mrd"))
                                saveSupportedPosConfig(pos)
                            }
                        }
                        Feature.SidebarLinks -> {
                            val links = config.optJSONArray(feature.key)
                            // Entries that are not objects become null and are skipped below; a
                            // missing array gives an empty list.
                            val list = with(links?.length() ?: 0) {
                                (0 until this).map {links?.optJSONObject(it)}
                            }

                            val sideLinks = buildList {
                                list.forEach {
                                    when (it) {
                                        null -> {}
                                        else -> {
                                            // Lowercasing with Locale.ROOT makes the match ignore
                                            // case, so "External" is accepted and stored as
                                            // "external".
                                            val target = it.optNullableString("target")?.lowercase(Locale.ROOT)
                                            // Entries whose target is missing or not one of these
                                            // four values are dropped.
                                            when {
                                                target == "internal" || target == "internallandscape" || target == "external" -> {
                                                    val url = it.optNullableString("url") ?: ""
                                                    val label = it.optNullableString("label") ?: ""
                                                    val icon = it.optNullableString("icon") ?: ""
                                                    // A missing url, label or icon becomes an empty
                                                    // string; the link is still added.
                                                    add(SidebarLink(label, icon, target, url = url))
                                                }
                                                target == "card" -> {
                                                    val cardType = it.optNullableString("cardType") ?: ""
                                                    val label = it.optNullableString("label") ?: ""
                                                    val icon = it.optNullableString("icon") ?: ""
                                                    add(SidebarLink(label, icon, target, cardType = cardType))
                                                }
                                                else -> {}
                                            }
                                        }
                                    }
                                }
                            }

                            // The list is saved even when it is empty or every entry was dropped.
                            saveSidebarLinks(SidebarLinks(sideLinks))
                        }
                        Feature.VoltageCup -> {
                            with(toggle()) {
                                // The durations default to 15 and 5 seconds when the keys are
                                // absent.
                                setVoltageCupLight(optLong("lightDurationInSec", 15L))
                                setVoltageCupRumble(optLong("rumbleDurationInSec", 5L))

                                // create the notification channel when the feature is on, otherwise remove it
                                when {
                                    // This checks the state that toggle has just stored, with
                                    // false as the fallback, so the channel follows the new
                                    // "enabled" value.
                                    isFeatureEnabled(feature, false) -> {
                                        context.initChannel(2, NotificationChannel2.VOLTAGE_CUP, false, false)
                                    }

                                    // Notification channels exist only from Android O (API 26), so
                                    // below that no deletion is needed.
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> with(context) {
                                        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                        manager.deleteNotificationChannel(NotificationChannel2.VOLTAGE_CUP.id)
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                } catch (e: Exception) {
                    // The error is logged and swallowed, so the loop moves on to the next feature.
                    logError(e)
                    e.printStackTrace()
                }
            }


        }

    }
}
