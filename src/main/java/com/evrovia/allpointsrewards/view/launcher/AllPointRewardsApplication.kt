/*
 * The Application subclass sets up process-wide services once at startup and exposes them through
 * a static instance. onCreate runs a fixed sequence: it stores the instance, opens the login
 * preferences and hands them to the crypto setup, starts crash reporting, configures RxJava,
 * registers Mixpanel super properties, listens for location provider changes, and initializes Maps
 * and EmojiCompat. Network clients, databases and preference wrappers are lazy, so each is built
 * on first access and then reused. Subclasses can plug in through open hooks: initAppExtensions
 * and initMixpanelBaseUrl run before the receiver is registered, and initLateExtensions runs after
 * it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.Looper
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.android.gms.maps.MapsInitializer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.evrovia.allpointsrewards.core.database.PersistentDatabase
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.geofence.receivers.IntentFilterBroadcastReceiver
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import app.config.ServiceConfig
import com.evrovia.allpointsrewards.modules.NetManager
import com.evrovia.allpointsrewards.modules.RequestInterceptor
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.ontherun.BuildConfig
import com.evrovia.ontherun.R
import io.fabric.sdk.android.Fabric
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class AllPointRewardsApplication: MultiDexApplication(), RowItem {
    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws because it is lateinit.
         */
        lateinit var instance: AllPointRewardsApplication
            private set

        /**
         * Java callers use obtainInstance, because the property getter for instance would also be
         * named getInstance and clash on the JVM.
         */
        @JvmName("obtainInstance")
        fun getInstance() = instance
    }

    lateinit var loginSharedPreferences: SharedPreferences
    /**
     * The same LauncherStorage is returned by getRow for the life of the process.
     */
    private val appComponent = LauncherStorage()
    /**
     * The resource value is read as seconds, because buildOkHttpClient applies it as the connect
     * timeout in TimeUnit.SECONDS.
     */
    val okHttpClient by lazy { return@lazy buildOkHttpClient(resources.getInteger(R.integer.default_network_timeout).toLong()) }
    /**
     * A 60-second connect timeout, used only by ziplineLongNetwork.
     */
    private val okHttpClientLongTimeout by lazy { return@lazy buildOkHttpClient(60) }
    val oniNetwork by lazy { NetManager("https://api2.rewards-hub.example/", okHttpClient) }
    val mixpanelNetwork by lazy { NetManager(getString(R.string.mixpanelApiBaseUrl), okHttpClient) }
    val ziplineNetwork by lazy { NetManager(getString(R.string.ziplineBaseUrl), okHttpClient) }
    /**
     * Same base URL as ziplineNetwork, but it uses the long-timeout client for slow calls.
     */
    val ziplineLongNetwork by lazy { NetManager(getString(R.string.ziplineBaseUrl), okHttpClientLongTimeout) }
    val gson by lazy { Gson() }
    val globalSharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(applicationContext) }
    val rxDefaultSharedPreferences: RxSharedPreferences by lazy { RxSharedPreferences.create(globalSharedPreferences) }
    val persistentDatabase by lazy { PersistentDatabase.buildDatabase(this) }
    val volatileDatabase by lazy { VolatileDatabase.buildDatabase(this) }
    val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Must be set before onCreateCryptoMixin, which receives these preferences.
        loginSharedPreferences = applicationContext.getSharedPreferences("login_shared_pref", Context.MODE_PRIVATE)

        onCreateCryptoMixin(loginSharedPreferences)

        initCrashlytics()

        // Passing true makes main-thread work post asynchronous messages, so it is not held back
        // by the looper's sync barriers.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler {
            return@setInitMainThreadSchedulerHandler AndroidSchedulers.from(Looper.getMainLooper(), true)
        }

        // Without this handler, RxJava sends undeliverable errors to the thread's
        // uncaught-exception handler, which crashes the app; here they are only logged.
        RxJavaPlugins.setErrorHandler { throwable ->
            throwable.logError()
        }

        // Initialize Mixpanel with any super properties
        getMixpanel(this).apply {
            // Super properties are attached to every Mixpanel event sent after registration.
            val mixpanelSuperProperties = mutableMapOf<String, Any>()

            mixpanelSuperProperties["Platform"] = "Android"

            registerSuperPropertiesMap(mixpanelSuperProperties)
        }

        // Hook order matters: app extensions run first, then the Mixpanel base URL is set.
        this.initAppExtensions()
        this.initMixpanelBaseUrl()


        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        val intentFilterBroadcastReceiver = IntentFilterBroadcastReceiver()
        // The receiver gets provider-change broadcasts for as long as the process is alive.
        registerReceiver(intentFilterBroadcastReceiver, intentFilter)

        this.initLateExtensions()

        MapsInitializer.initialize(this.applicationContext)
        this.initEmojiCompat()
    }

    protected open fun initAppExtensions() {
    }

    protected open fun initLateExtensions() {
    }

    protected open fun initMixpanelBaseUrl() {
        // Default endpoint; subclasses override this to point ServiceConfig elsewhere.
        ServiceConfig.baseUrl = "https://ws.rewards-hub.example/"
    }

    protected open fun initCrashlytics() {
        // Initialize Crashlytics
        val crashlyticsCoreBuilder = CrashlyticsCore.Builder()
        // Reporting stays enabled in every build type.
        crashlyticsCoreBuilder.disabled(false)
        val crashlyticsCore = crashlyticsCoreBuilder.build()

        var crashlyticsKitBuilder = Crashlytics.Builder()
        crashlyticsKitBuilder.core(crashlyticsCore)

        val crashlyticsKit = crashlyticsKitBuilder.build()

        // Crash reporting starts only once the kit is registered with Fabric.
        Fabric.with(this, crashlyticsKit)
    }

    override fun getRow(): LauncherStorage {
        return appComponent
    }

    private fun buildOkHttpClient(timeout: Long): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val pinner = CertificatePinner.Builder()

        // Pins are added only in release builds; other builds get an empty pinner, so no pins are
        // checked there.
        if (BuildConfig.BUILD_TYPE == "release") {
            // With two pins for the same host pattern, a connection is accepted if the certificate
            // chain matches either one.
            pinner
                    .add("*.rewards-hub.example", "sha256/eTfp/M7zcxd9QYqrzaUl9pZxDrzXLoPW16jOCL1mm28=")
                    .add("*.rewards-hub.example", "sha256/J0fD6cVxG1ruNS5Nz9Hor+GPF3/cwkGgRrel9SCKnxg=")
        }

        builder.certificatePinner(pinner.build())
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.addInterceptor(RequestInterceptor)

        // Both hooks return the builder unchanged here; subclasses override them to add
        // interceptors.
        builder.addStethoInterceptor()
        builder.addLoggerInterceptor()

        return builder.build()
    }

    protected open fun OkHttpClient.Builder.addLoggerInterceptor(): OkHttpClient.Builder {
        return this
    }

    protected open fun OkHttpClient.Builder.addStethoInterceptor(): OkHttpClient.Builder {
        return this;

    }

    val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(applicationContext) }

    private fun initEmojiCompat() {
        val fontRequest = FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs)

        val config = FontRequestEmojiCompatConfig(applicationContext, fontRequest)
        // Replaces every emoji with the compat font, not just those the system font lacks.
        config.setReplaceAll(true)


        // The font is fetched asynchronously, so emoji show in the system font until loading
        // finishes.
        EmojiCompat.init(config)
    }

}
