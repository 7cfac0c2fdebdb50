/*
 * Collects app-wide helpers used by the views: error reporting that filters out network noise,
 * root and emulator checks, blocking and Rx HTTP calls through the application's shared OkHttp
 * client, locale-aware distance, price, phone and date formatting, annotation-driven span styling
 * of string resources, and WebView client factories. The checks return an Either whose Left
 * carries a readable reason and whose Right means the check passed. Most helpers reach application
 * state through AllPointRewardsApplication.instance, using its gson, okHttpClient, phoneNumberUtil
 * and globalSharedPreferences, so that instance must exist before they run. Distance text goes
 * from formatDistance to convertDistances to convertMilesToKilometers, and miles are rewritten
 * only when the conversion toggle is on and metric is preferred. Price text is styled by
 * formatPriceSuperscript, which formatDollarAmount, buildAnnotatedText and useHtmlOrFallback all
 * share.
 */
package com.evrovia.allpointsrewards.view

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Message
import android.os.Parcelable
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Annotation
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import com.evrovia.allpointsrewards.core.config.isDistanceUnitConversionEnabled
import com.evrovia.allpointsrewards.core.config.isGeofenceEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.registrationScreen.countries.Country
import com.evrovia.allpointsrewards.view.registrationScreen.countries.formatPhone
import com.evrovia.allpointsrewards.view.registrationScreen.countries.parsePhone
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.BuildConfig
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.config.LegalLinks
import app.prefs.AppPreferences
import app.async.runInBackground
import app.either.Either
import app.either.UnitEithers
import app.unit.unitIf
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.math.max
import kotlin.math.min

/**
 * Evaluated when this file's class is first loaded, so the application instance must be available
 * before the first use of anything in this file.
 */
val gsonInstance = AllPointRewardsApplication.instance.gson

/**
 * Getter alias that returns the same Gson object on every access.
 */
val gson get() = gsonInstance

/**
 * Runs "which su" and treats a located su that can be launched as a sign of root. Any failure
 * along the way, including a missing which binary, counts as a pass (Right).
 */
private fun checkSuViaWhich(): Either<String, Unit> {
    return try {
        val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
        // Only the first output line is read; when which prints nothing, readLine gives null and
        // the check passes.
        val suPath = process?.inputStream?.let {
            val suBufferedReader = BufferedReader(InputStreamReader(it))
            suBufferedReader.readLine()
        }

        val result: Either<String, Unit> = if (suPath != null) {
            // A non-null unitIf result for a launchable path becomes a Left naming that path;
            // otherwise the elvis falls back to Right.
            unitIf(canExecuteCommand(suPath))?.let { Either.factory.left("$suPath is executable") }
                    ?: UnitEithers.rightUnit
        } else {
            UnitEithers.rightUnit
        }

        // The process is ended before the already computed result is returned.
        process?.destroy()
        result
    } catch (exception: Throwable) {
        UnitEithers.rightUnit
    }
}

/**
 * Tests build properties against emulator markers in a fixed order and returns the first match as
 * a Left describing it; a device matching none gets Right. Several markers can match at once, but
 * only the earliest branch is reported.
 */
fun checkEmulator(): Either<String, Unit> {
    return when {
        Build.FINGERPRINT.startsWith("generic") -> {
            Either.factory.left("fingerprint \"generic\"")
        }
        Build.FINGERPRINT.startsWith("unknown") -> {
            Either.factory.left("fingerprint \"unknown\"")
        }
        Build.MODEL.contains("google_sdk") -> {
            Either.factory.left("model \"google_sdk\"")
        }
        Build.MODEL.contains("Emulator") -> {
            Either.factory.left("model \"Emulator\"")
        }
        Build.MODEL.contains("Android SDK built for x86") -> {
            Either.factory.left("model \"Android SDK built for x86\"")
        }
        Build.MANUFACTURER.contains("Genymotion") -> {
            Either.factory.left("manufacturer Genymotion")
        }
        // Brand and device must both start with "generic"; either one alone does not match.
        Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") -> {
            Either.factory.left("brand \"generic\" and device \"generic\"")
        }
        "google_sdk" == Build.PRODUCT -> {
            Either.factory.left("product \"google_sdk\"")
        }
        else -> UnitEithers.rightUnit
    }
}

/**
 * Reportable errors go to Crashlytics as non-fatal exceptions. Filtered ones are only counted as
 * an Answers custom event named after the exception's simple class name, with its message as an
 * attribute.
 */
fun logError(throwable: Throwable) {
    if (isReportableError(throwable)) {
        Crashlytics.logException(throwable)
    } else {
        Answers.getInstance().logCustom(
                CustomEvent(throwable.javaClass.simpleName).putCustomAttribute("message", throwable.message))
    }
}

/**
 * Walks the cause chain from the outer throwable inward and returns false as soon as a link is a
 * known network, TLS or cancellation failure. Example: a RuntimeException whose cause is an
 * UnknownHostException returns false on the second pass, while a plain IllegalStateException with
 * no cause returns true.
 */
fun isReportableError(throwable: Throwable): Boolean {
    var current = throwable

    while (true) {
        // These types are treated as connectivity problems rather than bugs, wherever they appear
        // in the chain.
        if (current is SocketTimeoutException ||
                current is SocketException ||
                current is UnknownHostException ||
                current is ConnectException ||
                current is SSLPeerUnverifiedException ||
                current is InterruptedIOException ||
                current is CertPathValidatorException ||
                current is SSLException) {
            return false
        }

        // Other IOExceptions are filtered only by their message text; one without a matching
        // message moves on to its cause.
        if (current is IOException) {
            val msg = current.message

            // exclude grpc failures and canceled calls
            val excluded = msg != null && msg.contains("grpc failed", ignoreCase = true) ||
                    msg != null && msg.contains("canceled", ignoreCase = true)

            if (excluded) {
                return false
            }
        } else if (current is ApiException) {
            if (current.statusCode == 1000) {
                return false
            }

            return true
        } else if (current.message?.contains("bluetooth disabled", ignoreCase = true) == true) {
            return false
        }

        val cause = current.cause
        // Stops at the end of the chain, and also when a throwable names itself as its cause,
        // which would otherwise loop forever.
        if (cause == null || cause == current) {
            return true
        }
        current = cause
    }
}

/**
 * Receiver form of logError; the JvmName keeps its JVM signature apart from the overload that
 * takes a Throwable parameter.
 */
@JvmName("logThrowable")
fun Throwable.logError() = logError(this)

/**
 * Adds a breadcrumb line to the Crashlytics log rather than recording an exception.
 */
fun logError(message: String) {
    Crashlytics.log(message)
}

/**
 * Multiplies each RGB channel by factor and leaves alpha unchanged, so the default 0.25 keeps a
 * quarter of each channel. Example: 0xFF808080 has channels of 128, and 128 × 0.25 = 32 gives
 * 0xFF202020. A factor above 1 brightens instead, with clampColorChannel capping each channel at
 * 255.
 */
fun darkenColor(colorInt: Int, factor: Double = 0.25): Int {
    val a = colorInt and 0xFF000000.toInt()
    val r = colorInt shr 16 and 0xFF
    val g = colorInt shr 8 and 0xFF
    val b = colorInt shr 0 and 0xFF

    return a or
            (clampColorChannel((r * factor).toInt()) shl 16) or
            (clampColorChannel((g * factor).toInt()) shl 8) or
            (clampColorChannel((b * factor).toInt()) shl 0)
}

/**
 * toggleSoftInput flips the keyboard state, so it shows the keyboard when hidden; SHOW_IMPLICIT
 * lets the system hide it again on its own.
 */
fun Activity.showSoftKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

/**
 * Animates the status bar from fromColor to toColor over duration milliseconds, defaulting to the
 * platform's short animation time.
 */
fun Activity.changeStatusBarColor(
        fromColor: Int,
        toColor: Int,
        duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)
) {
    // ofArgb interpolates in ARGB space, so the frames in between blend the two colours instead of
    // stepping through raw integer values.
    val colorAnimation = ValueAnimator.ofArgb(fromColor, toColor)
    colorAnimation.duration = duration.toLong()
    colorAnimation.addUpdateListener { animator ->
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = animator.animatedValue as Int
    }

    colorAnimation.start()
}

/**
 * Returns default both for a JSON null and for an index past the end, since isNull is true in both
 * cases; otherwise getString turns the stored value into a string.
 */
fun JSONArray.optNullableString(i: Int, default: String? = null): String? =
    if (!isNull(i)) getString(i) else default

/**
 * Null, empty and whitespace-only strings all become null; anything else is returned as is.
 */
fun nullIfBlank(string: String?): String? {
    return (if (string.isNullOrBlank()) null else string)
}

/**
 * A missing key and an explicit JSON null both yield default; a present number or boolean comes
 * back in its string form.
 */
@Throws(JSONException::class)
fun JSONObject.optNullableString(key: String, default: String? = null): String? =
    if (!isNull(key)) getString(key) else default

/**
 * Same as optNullableString but with a non-null default, so the result is never null for a missing
 * or null key.
 */
@Throws(JSONException::class)
fun JSONObject.optNonNullString(key: String, default: String): String =
    if (!isNull(key)) getString(key) else default

/**
 * Performs a blocking GET through the shared OkHttp client, traced by Firebase Performance, so it
 * must run off the main thread. Only status 200 counts as success: any other code becomes a Left
 * wrapping the response in OkHttpException, and an IOException becomes a Left. Other exceptions,
 * such as a malformed URL rejected by the request builder, propagate to the caller.
 */
fun fetchUrlText(uri: Uri): Either<Exception, String> {
    try {
        val okHttpClient = AllPointRewardsApplication.instance.okHttpClient
        val requestBuilder = Request.Builder()
        requestBuilder.url(uri.toString())
        requestBuilder.get()

        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(requestBuilder.build()))
        if (response.code != 200) return Either.factory.left(OkHttpException(response))

        // The body is read fully into a String, so the whole response is held in memory.
        val responseBody = response.body!!

        return Either.factory.right(responseBody.string())
    } catch (ioException: IOException) {
        return Either.factory.left(ioException)
    }
}

/**
 * POST variant of fetchUrlText with the same status, error and threading rules; requestBody is
 * sent as given.
 */
fun fetchUrlText(uri: Uri, requestBody: RequestBody): Either<Exception, String> {
    try {
        val okHttpClient = AllPointRewardsApplication.instance.okHttpClient

        val requestBuilder = Request.Builder()
        requestBuilder.url(uri.toString())
        requestBuilder.post(requestBody)

        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(requestBuilder.build()))

        if (response.code != 200) return Either.factory.left(OkHttpException(response))

        val responseBody = response.body!!

        return Either.factory.right(responseBody.string())
    } catch (ioException: IOException) {
        return Either.factory.left(ioException)
    }
}

/**
 * Window attributes take effect only when assigned back, so the copy is edited and then set again.
 */
fun Window.setMaxBrightness() {
    val attributes = this.attributes
    // The full override ignores the user's brightness setting while this window is shown, until
    // clearMaxBrightness runs.
    attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
    this.attributes = attributes
}

fun Window.clearMaxBrightness() {
    val attributes = this.attributes
    // NONE hands brightness back to the user's system setting.
    attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

    this.attributes = attributes
}

fun ensureHttps(url: String?): String? {
    if (url == null || "^https?://".toRegex(RegexOption.IGNORE_CASE).containsMatchIn(url)) return url
    return "https://$url"
}

fun Context.retailerValue(): String {
    return getString(R.string.app_retailer_value)
}

/**
 * Returns a stable identifier: the stored value if there is one, else ANDROID_ID, else a random
 * UUID when reading ANDROID_ID throws. The result is written back to preferences on every call, so
 * later calls return the same value even if ANDROID_ID would differ.
 */
fun Context.deviceId(): String {
    val prefs = AllPointRewardsApplication.instance.globalSharedPreferences

    return prefs.getString("device_id_shared_pref", null) ?: run {
        try {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (exception: Throwable) {
            logError(exception)
            UUID.randomUUID().toString()
        }
    }.also { prefs.edit().putString("device_id_shared_pref", it).apply() }
}

/**
 * Reads densityDpi from the default display's metrics, for example 320 on an xhdpi screen.
 */
fun Activity.deviceDensity(): Int {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.densityDpi
}

/**
 * Buckets the logical density scale into a label by the lower bound of each bucket. Example: 2.75
 * is below 3.5 but at least 2.625, so it gives "XXHDPI", while 1.0 and 0.75 both fall to "MDPI".
 * Only a negative or NaN density reaches null.
 */
fun Context.screenDensity(): String? {
    val density = resources.displayMetrics.density
    return when {
        density >= 3.5f -> "XXXHDPI"
        density >= 2.625f -> "XXHDPI"
        density >= 2.0f -> "XHDPI"
        density >= 1.5f -> "HDPI"
        density >= 0.0f -> "MDPI"
        else -> null
    }
}

/**
 * Rewrites every mile figure in the text as kilometres, keeping the surrounding characters and
 * matching the original precision.
 */
fun String.convertMilesToKilometers(context: Context): String {
    // match on (space or start) + number + space + mile unit + (space or end)
    return ("(^|\\s|\")(([0-9]*\\.)?[0-9]+)(\\+)?" +
            "\\s(mi|mile|miles|milla|millas)" +
            "($|\\s|\")").toRegex(RegexOption.IGNORE_CASE).replace(this) { match ->
        val groupValues = match.groupValues
        // Group 2 is the number, group 4 an optional trailing "+", group 5 the unit, and groups 1
        // and 6 the boundary characters, which are put back unchanged.
        val number = groupValues[2]
        val resolvedNumber = number.toDouble() * 1.609344

        // logic to use equivalent decimal place precision in new number
        val digitsAfterDecimalPlace =
                max(number.filter { it.isDigit() }.length - resolvedNumber.toString().split(".")[0].length, 0)
        val format = "%.${digitsAfterDecimalPlace}f"

        val newNumberString = String.format(format, resolvedNumber)

        // Spelled-out units become kilometer or kilometers, singular only when the formatted
        // number is exactly "1"; the abbreviation "mi" becomes the km string.
        val newUnit = when (groupValues[5]) {
            "mile", "miles", "milla", "millas" -> context.getString(if (newNumberString == "1") R.string.kilometer else R.string.kilometers)
            "mi" -> context.getString(R.string.km)
            else -> ""
        }

        "${groupValues[1]}$newNumberString${groupValues[4]} $newUnit${groupValues[6]}"
    }
}

/**
 * On Android N and later this is the first entry of the configuration's locale list, or null when
 * the list is empty; earlier releases read the single deprecated locale field.
 */
fun Context.currentLocale(): Locale? {
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val localeList = resources.configuration.locales
        if (!localeList.isEmpty) localeList[0] else null
    } else {
        resources.configuration.locale
    })
}

/**
 * Null when the check cannot be made: any throwable is swallowed, including the missing method on
 * releases before P.
 */
@TargetApi(Build.VERSION_CODES.P)
fun Context.isBackgroundRestricted(): Boolean? {
    return try {
        val activityManager = getSystemService("activity") as ActivityManager
        activityManager.isBackgroundRestricted
    } catch (ex: Throwable) {
        null
    }
}

/**
 * Maps the app's standby bucket to a readable name. Buckets not listed, such as restricted on
 * newer releases, give "Unknown", and any throwable, including on releases before P, gives null.
 */
@TargetApi(Build.VERSION_CODES.P)
fun Context.getStandbyBucketName(): String? {
    return try {
        val usageStatsManager = getSystemService("usagestats") as UsageStatsManager
        when (usageStatsManager.appStandbyBucket) {
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "Active"
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "Working Set"
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "Frequent"
            UsageStatsManager.STANDBY_BUCKET_RARE -> "Rare"
            else -> "Unknown"
        }
    } catch (ex: Throwable) {
        null
    }
}

/**
 * Serialises with the shared gsonInstance.
 */
fun <A> toJson(value: A): String = gsonInstance.toJson(value)

@JvmName("toJsonOf")
fun <A> A.toJson(): String = toJson(this)

/**
 * Sets the layout and returns true, or returns false when inflation throws so the caller can stop
 * setting up the activity. A missing WebView provider shows a non-cancelable dialog that finishes
 * the activity when dismissed; any other exception is logged and the activity finishes at once.
 */
fun Activity.setContentViewWithWebView(layoutID: Int): Boolean {
    try {
        setContentView(layoutID)
        return true
    } catch (exception: Exception) {
        if (exception.message?.contains("No WebView installed") == true) {
            val builder = AlertDialog.Builder(this, R.style.MyWebViewDialogAlert)
            builder.setMessage(getString(R.string.no_webview_installed))
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setOnDismissListener { finish() }
            builder.setCancelable(false)
            builder.show()
        } else {
            logError(exception)
            finish()
        }
        return false
    }
}

/**
 * Formats a distance string, then converts miles to kilometres when required. Parsing picks the
 * format: a negative number gives an empty string, 10 or more uses the far format and smaller
 * values the near one. Text that is not a number, and null, goes as-is into the string format.
 * Example: "12.3" uses far_distance_format_f and "0.4" uses distance_format_f.
 */
fun formatDistance(number: String?): String {
    val resolvedNumber = number?.toFloatOrNull()?.let { distance ->
        if (distance < 0) {
            ""
        } else {
            getStringWithArgs(
                    if (distance >= 10.0) R.string.far_distance_format_f else R.string.distance_format_f,
                    distance
            )
        }
    } ?: getStringWithArgs(R.string.distance_format_s, number)

    return resolvedNumber.convertDistances()
}

/**
 * Runs four root checks in order (test-keys tag, known su paths, su on the search path, which su)
 * and stops at the first Left, returning its reason. Right means all four passed.
 */
fun detectRootStatus(): Either<String, Unit> {
    var status: Either<String, Unit> = checkEmulatorOrTags()
    status = when (status) {
        is Either.Left -> status
        is Either.Right -> findSuBinary()
    }
    status = when (status) {
        is Either.Left -> status
        is Either.Right -> checkSuExecutable()
    }
    status = when (status) {
        is Either.Left -> status
        is Either.Right -> checkSuViaWhich()
    }
    return status
}

/**
 * Runs RootCheckReason in the background and acts only on a non-null reason. It logs an Answers
 * "Jailbroken" event with the device id and that reason, then blocks the activity with a
 * non-cancelable dialog whose OK button finishes it.
 */
fun Activity.onStartSecurityCheck() {
    runInBackground(RootCheckReason) { reason: String? ->
        if (reason != null) {
            // A failure while logging is swallowed, so the dialog is still shown.
            try {
                Answers.getInstance().logCustom(
                        CustomEvent("Jailbroken")
                                .putCustomAttribute("device id", deviceId())
                                .putCustomAttribute("reason", reason)
                )
            } catch (exception: Exception) {
            }

            // The dialog is posted to the UI thread, since an AlertDialog must be built and shown
            // there.
            runOnUiThread {
                try {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(getString(R.string.the_app_does_not_run_on_rooted_devices))
                    builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                        finish()
                    }
                    builder.setCancelable(false)
                    builder.show()
                } catch (exception: Throwable) {
                }
            }
        }
    }
}

/**
 * Returns true whenever launching path does not throw. The process is destroyed at once, so its
 * exit status and output are never examined.
 */
fun canExecuteCommand(path: String): Boolean {
    var executedSuccessfully = false

    try {
        val process = Runtime.getRuntime().exec(path)
        process?.destroy()
        executedSuccessfully = true
    } catch (ignored: Throwable) {
    }

    return executedSuccessfully
}

/**
 * Keeps only the paths that exist as files, then returns a Left for the first one that can be
 * launched. Files that exist but cannot be launched do not count.
 */
private fun findSuBinary(): Either<String, Unit> {
    val paths = listOf(
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    )

    val filtered = paths.filter {
        File(it).exists()
    }

    val runnable = filtered.firstOrNull {
        canExecuteCommand(it)
    }

    return runnable?.let { Either.factory.left("$it is executable") } ?: UnitEithers.rightUnit
}

/**
 * Launches plain "su", which is resolved through the process search path rather than a fixed
 * location.
 */
private fun checkSuExecutable(): Either<String, Unit> {
    return unitIf(canExecuteCommand("su"))?.let { Either.factory.left("su is executable") } ?: UnitEithers.rightUnit
}

/**
 * A build signed with test keys is taken as a sign of root; a null TAGS value passes.
 */
private fun checkEmulatorOrTags(): Either<String, Unit> {
    val tags = Build.TAGS
    return if (tags != null && tags.contains("test-keys")) {
        Either.factory.left("tags contains test-keys")
    } else {
        UnitEithers.rightUnit
    }
}

/**
 * A stored choice wins. Without one, the three listed country codes default to imperial units, and
 * every other country, or an unknown locale, defaults to metric.
 */
fun Context.isMetricSelected(): Boolean {
    val userPrefs = AllPointRewardsApplication.instance.globalSharedPreferences
    val defaultValue = when (currentLocale()?.country) {
        "US", "LR", "MM" -> false
        else -> true
    }
    return userPrefs.getBoolean("isMetricSelected", defaultValue)
}

/**
 * Written asynchronously through apply and read back by isMetricSelected.
 */
fun setMetricSelected(selected: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("isMetricSelected", selected).apply()
}

/**
 * Puts a dollar sign in front of the superscript-styled price.
 */
fun formatDollarAmount(nullablePrice: String?): CharSequence =
    TextUtils.concat("$", nullablePrice.formatPriceSuperscript())

/**
 * Reduces the activity's hash with rem 65535, so the value keeps the hash's sign and its magnitude
 * stays below 65535.
 */
fun Activity.getRequestCode() = hashCode().rem(65535)
fun getStringResource(stringRes: Int): String = AllPointRewardsApplication.instance.getString(stringRes)

/**
 * Applies mile-to-kilometre rewriting only when the feature toggle is on and metric is preferred,
 * by the user or by the locale default; otherwise the same string comes back.
 */
fun String.convertDistances(): String {
    val application = AllPointRewardsApplication.instance
    return if (isDistanceUnitConversionEnabled && application.isMetricSelected()) {
        convertMilesToKilometers(application)
    } else {
        this
    }
}

/**
 * The result is truncated toward zero after conversion: 10 dp at density 1.5 gives 15.0, and 11 dp
 * gives 16.5, which becomes 16.
 */
fun toPixels(dp: Int): Int = dp.dpToPixelsInt()

fun Int.dpToPixelsInt(): Int {
    return this.toFloat().dpToPixels().toInt()
}

/**
 * Uses the system resources' display metrics, not the configuration of any particular activity.
 */
fun Float.dpToPixels(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

/**
 * Resolves through the application context, so activity-specific configuration does not apply.
 */
fun getStringWithArgs(stringRes: Int, vararg args: Any?): String = AllPointRewardsApplication.instance.getString(stringRes, *args)

/**
 * Clamps to 0..255; for example 300 becomes 255 and −4 becomes 0.
 */
fun clampColorChannel(c: Int): Int = min(max(c, 0), 255)

/**
 * The result is cached in the closure's captured variable once func returns a non-null value. Each
 * memoize call creates its own cache.
 */
fun <T> memoize(func: () -> T): () -> T {
    var memoized: T? = null
    return {
        if (memoized == null) memoized = func()
        memoized!!
    }
}

/**
 * Runs block with the styled price when nullableFormat parses, and otherwise runs
 * whenInvalidFormat. Returns null only when the price does not parse and no fallback is given.
 */
fun buildAnnotatedText(nullableFormat: String?, block: (Spanned) -> Unit,
                       whenInvalidFormat: (() -> Unit)?): Unit? {
    return nullableFormat.formatPriceSuperscript()?.let(block) ?: whenInvalidFormat?.invoke()
}

// get a tintable drawable used to display Icons.
fun getDrawableWithDefault(
    resourceID: Int,
    colorResID: Int = R.color.black_87
): Drawable? {
    val context = AllPointRewardsApplication.instance
    return ContextCompat.getDrawable(context, resourceID)?.let {
        // mutate gives the wrapped drawable its own state, so tinting it leaves other drawables
        // from the same resource untouched. Returns null when the resource cannot be loaded.
        val wrapped = DrawableCompat.wrap(it).mutate()
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResID))
        wrapped
    }
}

/**
 * Only low and medium density map to MDPI, and only high maps to HDPI; every other density,
 * including anything above xhdpi, reports "XHDPI".
 */
fun Activity.deviceOSResolution(): String =
        when (deviceDensity()) {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM -> "MDPI"
            DisplayMetrics.DENSITY_HIGH -> "HDPI"
            else -> "XHDPI"
        }

/**
 * Returns a listener that calls existingListener first and then listener, for both callbacks. With
 * no existing listener, listener itself is returned.
 */
fun chainItemSelectedListener(existingListener: AdapterView.OnItemSelectedListener?,
                              listener: AdapterView.OnItemSelectedListener): AdapterView.OnItemSelectedListener {
    return if (existingListener != null) object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            existingListener.onItemSelected(parent, view, position, id)
            listener.onItemSelected(parent, view, position, id)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            existingListener.onNothingSelected(parent)
            listener.onNothingSelected(parent)
        }
    } else listener
}

/**
 * Chooses the country in this order: the cached AppPreferences.countryCode if it was retrieved
 * less than three days ago, then the network country from TelephonyManager if not blank, then the
 * current locale's country, and finally the United States code. A null cached code falls through
 * to the next source, and this function never updates the cache.
 */
fun Context.getCountryIsoOfDevice(): String {
    return (
            unitIf((System.currentTimeMillis() - AppPreferences.countryCodeRetrievalTime) < TimeUnit.DAYS.toMillis(3))
                    ?.let { AppPreferences.countryCode }
            // Get the country by the device's network.
                    ?: ((getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.networkCountryIso?.nullIfBlank())
                // Get the country by the device's locale.
                ?: currentLocale()?.country)
            ?: Country.UNITED_STATES.code
}

/**
 * The returned listener runs existingListener, if any, before f on every focus change.
 */
fun chainFocusListener(existingListener: View.OnFocusChangeListener?, f: (View, Boolean) -> Unit): View.OnFocusChangeListener {
    return View.OnFocusChangeListener { view, hasFocus ->
        existingListener?.onFocusChange(view, hasFocus)
        f(view, hasFocus)
    }
}

/**
 * Uses the device's default locale for month and day names and for digits, in the default time
 * zone.
 */
fun formatDate(pattern: String, date: Date): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    sdf.timeZone = TimeZone.getDefault()
    return sdf.format(date)
}

/**
 * Fixes the locale to US so names and digits are the same on every device, while the time zone is
 * still the device's.
 */
fun formatDateWithPattern(pattern: String, date: Date): String {
    val sdf = SimpleDateFormat(pattern, Locale.US)
    sdf.timeZone = TimeZone.getDefault()
    return sdf.format(date)
}

/**
 * Lets the platform order the fields of skeleton for the current locale, then formats date with
 * that pattern in the default time zone.
 */
fun Context.localeDateTimeFormat(
    skeleton: String,
    date: Date
): String {
    val locale = currentLocale()

    // getBestDateTimePattern keeps the fields named in skeleton but arranges them, with
    // separators, as the locale expects.
    val bestPattern = DateFormat.getBestDateTimePattern(locale, skeleton)

    val customizedPattern = bestPattern.format(date, locale)
    val sdf = SimpleDateFormat(customizedPattern, currentLocale())
    sdf.timeZone = TimeZone.getDefault()
    return sdf.format(date)
}

/**
 * Null or blank text hides the view and leaves its old text in place; otherwise the text is set
 * and the view made visible.
 */
fun TextView.setTextOrGone(text: String?) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.text = text
        this.visibility = View.VISIBLE
    }
}

/**
 * Like getDrawableWithDefault but with a required colour. Returns the wrapped drawable, tinted
 * after mutate, or null when the resource cannot be loaded.
 */
fun getTintedDrawableOrNull(
    iconId: Int,
    colorId: Int
): Drawable? {
    val context = AllPointRewardsApplication.instance
    val drawable = (ContextCompat.getDrawable(context, iconId)
        ?.let { drawable2 ->
            DrawableCompat.wrap(drawable2)
        })
    drawable?.mutate()?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, colorId)) }
    return drawable
}

/**
 * Maps a category key to its icon resource; unknown keys and null give null, so callers can skip
 * the icon.
 */
fun getIconForCategory(category: String?): Int? {
    return when (category) {
        "places" -> R.drawable.ic_place
        "promopage" -> R.drawable.ic_store
        "opportunities" -> R.drawable.ic_careers
        "feedback" -> R.drawable.ic_feedback
        "cards" -> R.drawable.ic_card
        "deals" -> R.drawable.ic_deal
        "amenities" -> R.drawable.ic_amenities
        "mobilepay" -> R.drawable.ic_pay
        "rewards" -> R.drawable.ic_reward
        else -> null
    }
}

/**
 * Returns null when the string does not parse as a float, or when the float's text does not match
 * digits, a dot and digits, as with a minus sign or an exponent.
 */
fun String?.formatPriceSuperscript(): Spanned? {
    return this?.toFloatOrNull()?.let { floatPrice ->
        val price = floatPrice.toString()
        "^(\\d*)(\\.\\d*)$".toRegex().matchEntire(price)?.let { regexMatchResult ->
            val groupValues = regexMatchResult.groupValues
            val wholePart = groupValues.getOrNull(1) ?: ""
            // At most the dot plus three digits are kept, then trailing zeros and a bare dot are
            // removed. Examples: "3.459" keeps ".459", "2.50" becomes "2.5" and then ".5", and "3"
            // becomes "3.0" and then "".
            val smallText = groupValues.getOrNull(2)?.take(4)
                    ?.trimEnd('0')?.trimEnd('.') ?: ""

            // a fourth decimal character is shown as a superscript digit
            val smallLastDigit: String
            val bigPart: String
            // Length 4 means three decimals, so "3.459" renders as "3.45" followed by a small
            // raised "9". Shorter tails render in full with an empty superscript.
            if (smallText.length == 4) {
                bigPart = smallText.dropLast(1)
                smallLastDigit = smallText.last().toString()
            } else {
                bigPart = smallText
                smallLastDigit = ""
            }

            // This return leaves formatPriceSuperscript itself with the Spanned; the pre-N branch
            // uses the older fromHtml signature without flags.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                        "$wholePart$bigPart<sup><small>$smallLastDigit</small></sup>",
                        Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                        "$wholePart$bigPart<sup><small>$smallLastDigit</small></sup>"
                )
            }
        }
    }
}

/**
 * Thin wrappers over the extras getters; a missing key gives null.
 */
fun Intent.getString(k: String): String? = getStringExtra(k)

fun <A : Parcelable> Intent.getParcelable(k: String): A? = this.getParcelableExtra(k)

/**
 * Parses a timestamp written with a literal Z, read as UTC. A string that does not fit the pattern
 * is logged and gives null.
 */
fun parseUtcDate(dateString: String): Date? {
    return try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        simpleDateFormat.parse(dateString)
    } catch (exception: Throwable) {
        logError(exception)
        null
    }
}

/**
 * Wraps JSONObject parsing so malformed input becomes a Left instead of a thrown JSONException.
 */
fun parseJsonObject(string: String): Either<JSONException, JSONObject> {
    return try {
        Either.factory.right(JSONObject(string))
    } catch (jsonException: JSONException) {
        Either.factory.left(jsonException)
    }
}

/**
 * Builds a cold Single: every subscription issues its own POST on the io scheduler and delivers
 * the body or the error on the main thread. Only status 200 succeeds; other codes emit
 * OkHttpException, and IOExceptions are emitted as errors.
 */
fun postRequest(uri: Uri, requestBody: RequestBody): Single<String> = Single.create<String> { singleEmitter ->
    try {
        val httpClient = AllPointRewardsApplication.instance.okHttpClient

        val requestBuilder = Request.Builder()
        requestBuilder.url(uri.toString())
        requestBuilder.post(requestBody)

        val call = httpClient.newCall(requestBuilder.build())

        // Registered before the blocking execute, so disposing the subscription while the call is
        // in flight runs CancelRequestReference for this call.
        singleEmitter.setCancellable(CancelRequestReference(call))

        val response = FirebasePerfOkHttpClient.execute(call)

        if (response.code != 200) {
            singleEmitter.onError(OkHttpException(response))
        } else {
            singleEmitter.onSuccess(response.body!!.string())
        }

    } catch (ioException: IOException) {
        singleEmitter.onError(ioException)
    }
}.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Null stays null; otherwise this behaves like parseUtcDate, including logging on a parse failure.
 */
fun parseNullableDate(date: String?): Date? {
    return date?.let { parseUtcDate(it) }
}

/**
 * Only Spanned text, such as a string resource carrying annotation tags, is styled; any other
 * CharSequence is returned unchanged. The vararg values feed the "format" annotations.
 */
fun CharSequence.applyAnnotations(onClickCallback: (View, String) -> Unit, vararg any: Any?): CharSequence {
    return (if (this is Spanned) this.buildAnnotatedText(onClickCallback, *any) else null) ?: this
}

/**
 * Any throwable from the pop, for example one raised after state has been saved, is logged and
 * reported as false.
 */
fun FragmentManager.popBackStackImmediateSafe(): Boolean {
    return try {
        popBackStackImmediate()
    } catch (exception: Throwable) {
        logError(exception)
        false
    }
}

/**
 * Copies the text into an Editable and turns each annotation into spans according to its key and
 * value; unknown keys and values are ignored. Ranges are read from the original Spanned, whose
 * offsets still match the copy while the styling spans are added.
 */
private fun Spanned.buildAnnotatedText(f: (View, String) -> Unit, vararg formatArgs: Any?): Editable {
    val spanString = Editable.Factory.getInstance().newEditable(this)

    val annotations: Array<out Annotation> = this.getSpans(0, this.length, Annotation::class.java)
    // Format annotations are held back because replacing their text changes lengths, so they are
    // handled after all styling.
    val (formats, newAnnotations) = annotations.partition { annotation -> annotation.key == "format" }

    newAnnotations.forEach { annotation ->
        when (annotation.key) {
            "clickable" -> {
                spanString.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        // The callback receives the annotation's value, so one handler can tell
                        // several links apart.
                        f(view, annotation.value)
                    }
                }, this.getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            "center" -> {
                when (annotation.value) {
                    "true" -> {
                        spanString.setSpan(CenteredSpan(), getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            "weight" -> {
                when (annotation.value) {
                    "bold" -> spanString.setSpan(StyleSpan(Typeface.BOLD), this.getSpanStart(annotation), this.getSpanEnd(annotation),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            "relativeSize" -> {
                // The value is a size multiplier, so "1.5" draws the range at one and a half times
                // the size; a non-numeric value is skipped.
                annotation.value.toFloatOrNull()?.let { percent ->
                    spanString.setSpan(RelativeSizeSpan(percent), getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            "tag" -> {
                when (annotation.value) {
                    "privacy_policy" -> {
                        spanString.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // getActivity throws if the widget's context does not lead to an
                                // Activity.
                                LegalLinks.startPrivacyPolicy(widget.context.getActivity())
                            }
                        }, this.getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    "terms_and_conditions" -> {
                        spanString.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                LegalLinks.startTermsAndConditions(widget.context.getActivity())
                            }
                        }, this.getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            "url" -> {
                spanString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The annotation's value is passed as the first argument to
                        // WebViewActivity.createUrlIntent, and the intent is started from the
                        // widget's context.
                        val intent = WebViewActivity.createUrlIntent(annotation.value, "", R.drawable.ic_close)

                        widget.context.startActivity(intent)
                    }
                }, this.getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            "color" -> {
                when (annotation.value) {
                    "primary" -> {
                        // Only the "primary" value is recognised; it colours the range with the
                        // app's primary colour resource.
                        spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(AllPointRewardsApplication.instance, R.color.primary)),
                                this.getSpanStart(annotation), this.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            "style" -> {
                when (annotation.value) {
                    "bold" -> spanString.setSpan(StyleSpan(Typeface.BOLD), this.getSpanStart(annotation), this.getSpanEnd(annotation),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    // replace the format annotations from the end so earlier span positions stay valid
    val formatted = StringBuilder()
    val formatter = Formatter(formatted)
    // Each annotation's value is a java.util.Formatter pattern applied to the same args. Example:
    // with the single argument 5, an annotation whose value is "%1$d" has its covered text
    // replaced by "5".
    formats.sortedWith(Comparator { first, second ->
        getSpanStart(second) - getSpanStart(first)
    }).forEach { annotation ->
        formatter.format(annotation.value, *formatArgs)
        val text = formatted.toString()
        // The shared builder is emptied after each use so one replacement's text does not carry
        // into the next.
        formatted.clear()
        // Offsets are read from the original Spanned, not from the edited copy.
        spanString.replace(this.getSpanStart(annotation), this.getSpanEnd(annotation), text)
    }

    return spanString
}

/**
 * Only non-null arguments are sent, so omitted values keep whatever Crashlytics already holds;
 * referralCode is stored in the user email field.
 */
fun setCrashlyticsKeys(accountName: String? = null, userID: String? = null, referralCode: String? = null) {
    accountName?.let { Crashlytics.setUserName(it) }
    userID?.let { Crashlytics.setUserIdentifier(it) }
    referralCode?.let { Crashlytics.setUserEmail(it) }
}

/**
 * Sets all three user fields to null.
 */
fun clearCrashlyticsKeys() {
    Crashlytics.setUserName(null)
    Crashlytics.setUserIdentifier(null)
    Crashlytics.setUserEmail(null)
}

/**
 * Formats the number in national style for country; input that cannot be parsed is returned
 * exactly as typed.
 */
fun formatPhoneNumber(country: Country, phoneNumber: String): String {
    return try {
        val phoneNumberUtil = AllPointRewardsApplication.instance.phoneNumberUtil
        phoneNumberUtil.formatPhone(
                phoneNumberUtil.parsePhone(phoneNumber, country),
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
        )
    } catch (exception: NumberParseException) {
        phoneNumber
    }
}

/**
 * Builds a WebChromeClient that forwards JavaScript dialogs, close requests and progress updates
 * to the optional callbacks, and answers location prompts with a dialog.
 */
fun createWebChromeClient(
    /**
     * Where the user is asked before a page may use the device location.
     */
    context: Context,
    /**
     * Called for alerts or confirmations fired by the webview.
     */
    shouldOverrideJavaScriptDialog: ((message: String, result: JsResult) -> Unit)? = null,
    /**
     * Called when a web page requests that it be closed.
     */
    onCloseWindow: ((window: WebView) -> Unit)? = null,
    /**
     * Called as the webview load progresses.
     */
    onProgressChanged: ((view: WebView, newProgress: Int) -> Unit)? = null
): WebChromeClient {
    return object : WebChromeClient() {
        /**
         * Returning true tells WebView that the app handles the dialog itself. The page then waits
         * until result is confirmed or cancelled, which is left to shouldOverrideJavaScriptDialog.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            onJsAlertOrConfirm(message, result)
            return true
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            onJsAlertOrConfirm(message, result)
            return true
        }

        fun onJsAlertOrConfirm(message: String, result: JsResult) {
            shouldOverrideJavaScriptDialog?.invoke(message, result)
        }

        override fun onCloseWindow(window: WebView) {
            super.onCloseWindow(window)
            onCloseWindow?.invoke(window)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            onProgressChanged?.invoke(view, newProgress)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // asks the user, and keeps the answer for this request only
            AlertDialog.Builder(context, R.style.MyWebViewDialogAlert).apply {
                setMessage(context.getString(R.string.web_location_prompt, origin))
                setPositiveButton(R.string.allow) { _, _ -> callback.invoke(origin, true, false) }
                setNegativeButton(R.string.dont_allow) { _, _ -> callback.invoke(origin, false, false) }
                // Not cancelable, so the prompt can be answered only through one of its two
                // buttons.
                setCancelable(false)
            }.show()
        }

        /**
         * Each new-window request gets a fresh WebView, handed back through the transport, and
         * sendToTarget lets the opener load the new window into it. Returning true accepts the
         * window; the new WebView is not added to any layout here.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val newWebView = WebView(view.context)
            (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
            resultMsg.sendToTarget()
            return true
        }
    }
}

/**
 * Builds a WebViewClient that reports page completion, routes URL navigation through
 * shouldOverrideUrlLoadingCallback, and reports load errors.
 */
fun Activity.createWebViewClient(
    /**
     * called when the page is finished loading.
     */
    onPageFinishedLoad: ((view: WebView, url: String) -> Unit)? = null,
    /**
     * Gives the host application a chance to handle the url
     * rather than the WebView handling it internally.
     * Returns true if the host application handles the url itself, otherwise false.
     *
     * scheme: The scheme of the url. (Example: https, tel, etc.)
     *
     * urlWithoutScheme: The url excluding the scheme.
     */
    shouldOverrideUrlLoadingCallback: (scheme: String, urlWithoutScheme: String) -> Boolean = { scheme, urlWithoutScheme ->
        when (scheme.toLowerCase()) {
            "mailto" -> {
                // mailto links go to a mail app with subject and body from resources. With no mail
                // app installed the exception is printed, and the link still counts as handled.
                try {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("$scheme:$urlWithoutScheme"))
                            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject))
                            .putExtra(Intent.EXTRA_TEXT, getString(R.string.body))
                    startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    exception.printStackTrace()
                }
                true
            }
            "http" -> {
                // Plain http is always handed to another app, never loaded inside the WebView.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme:$urlWithoutScheme")))
                true
            }
            "https" -> {
                // Only https links ending in ".pdf" leave the WebView; other https pages load in
                // place.
                if (urlWithoutScheme.endsWith(".pdf")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme:$urlWithoutScheme")))
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
): WebViewClient {
    return object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            onPageFinishedLoad?.invoke(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
            // Splits at the first colon, so for "abc:def" the scheme is "abc" and the rest is
            // "def". With no colon, the whole string is the scheme and the rest is empty.
            val scheme: String = urlString.substringBefore(':')
            val urlWithoutScheme = if (urlString.contains(':')) urlString.substring(urlString.indexOf(':')) else ""
            return shouldOverrideUrlLoadingCallback(scheme, urlWithoutScheme.drop(1))
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // For requests, the scheme-specific part is passed in encoded form, and a URL with no
            // scheme is not overridden.
            return request.url.scheme?.let { scheme ->
                shouldOverrideUrlLoadingCallback(scheme, request.url.encodedSchemeSpecificPart)
            } ?: false
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // A null view or context ends the handler, while a context that leads to no Activity
            // makes getActivity throw.
            val target = view?.context?.getActivity() ?: return

            // The report is built only on M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val userAgent = WebSettings.getDefaultUserAgent(target)

                // Matches each product token of the user agent, a "name/version" pair optionally
                // followed by a comment in parentheses, so the tokens can be split into key/value
                // pairs.
                val headerRegex = "[^\\/]+\\/[^\\s]+(\\s+\\([^\\)]*\\))?\\s*".toRegex(RegexOption.IGNORE_CASE)
                val userAgentAttributes = headerRegex.findAll(userAgent)
                        .map(HostPathSplitter)
                        .filter(ChromeHostMatcher)

                val answers = Answers.getInstance()
                val report = CustomEvent("WebViewClient.onReceivedError()")
                        .putCustomAttribute("errorCode", (error?.errorCode).toString())
                        .putCustomAttribute("description", (error?.description).toString())
                        .putCustomAttribute("userAgent", userAgent)
                        .putCustomAttribute("userAgent & description", "$userAgent ${error?.description}")

                // Each kept pair becomes an attribute, plus a second attribute joining its value
                // with the error description.
                userAgentAttributes.forEach { (key, value) ->
                    report.putCustomAttribute(key, value)
                    report.putCustomAttribute("$key & description", "$value ${error?.description}")
                }

                answers.logCustom(report)
            }

            // Builds of other types also show the error and URL in a dialog, skipped once the
            // activity is finishing.
            if (BuildConfig.BUILD_TYPE != "release" && !target.isFinishing) {
                val builder = AlertDialog.Builder(target, R.style.MyWebViewDialogAlert)
                builder.setMessage("${error?.description} (${request?.url})")
                builder.setPositiveButton(android.R.string.ok, null)
                builder.show()
            }
        }
    }
}

/**
 * Unwraps ContextWrapper layers through baseContext until an AppCompatActivity appears. A chain
 * that ends without one, such as an application context, throws.
 */
fun Context.getAppCompatActivity(): AppCompatActivity {
    var mContext = this
    while (mContext is ContextWrapper) {
        if (mContext is AppCompatActivity) {
            return mContext
        }
        mContext = mContext.baseContext
    }

    throw Exception("Could not find AppCompatActivity in ContextWrapper.")
}

/**
 * Keeps the screen on only while this window is visible; clearKeepOn removes the flag again.
 */
fun Window.setKeepOn() = addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
fun Window.clearKeepOn() = clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

/**
 * Same unwrapping as getAppCompatActivity, but any Activity is accepted.
 */
fun Context.getActivity(): Activity {
    var mContext = this
    while (mContext is ContextWrapper) {
        if (mContext is Activity) {
            return mContext
        }
        mContext = mContext.baseContext
    }

    throw Exception("Could not find Activity in ContextWrapper.")
}

/**
 * Null stays null and an empty list becomes emptyList(). Otherwise a new list with the same
 * elements is returned, so later changes to the source do not show in the copy.
 */
fun <T> List<T>?.copyOrEmpty(): List<T>? =
        if (this == null) {
            null
        } else if (this.isEmpty()) {
            emptyList()
        } else {
            this.toList()
        }

/**
 * Passes this as the parent for layout parameters without attaching, so the caller adds the view;
 * returns the inflated root.
 */
fun ViewGroup.inflate(layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

/**
 * Returns the first reason geofencing cannot work, checking in order the feature toggle, location
 * services, Google Play services and the fine location permission; null means all four passed.
 */
fun getGeofenceUnavailableReason(): String? {
    val instance: Application = AllPointRewardsApplication.instance
    return if (!isGeofenceEnabled) {
        "geofence feature toggle disabled"
    } else {
        // On P and later the system-wide location switch is read. Earlier releases count location
        // as on when either the GPS or the network provider is enabled. An exception here is
        // treated as enabled.
        val locationServicesEnabled = try {
            val locationManager = instance.getSystemService(
                    Context.LOCATION_SERVICE) as LocationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            true
        }

        if (!locationServicesEnabled) {
            "location services disabled"
        } else {
            val googlePlayServicesAvailable = try {
                // Any result other than SUCCESS, such as a missing or outdated install, counts as
                // unavailable, and so does a NullPointerException.
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(instance) == ConnectionResult.SUCCESS
            } catch (exception: NullPointerException) {
                false
            }

            if (!googlePlayServicesAvailable) {
                "google play services unavailable"
            } else {
                if (ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    "location permissions disabled"
                } else {
                    null
                }
            }
        }
    }
}

/**
 * Receiver form of [nullIfBlank], as most callers write it.
 */
@JvmName("nullIfBlankReceiver")
fun String?.nullIfBlank(): String? = nullIfBlank(this)

/**
 * Hands a fuel price that formatPriceSuperscript can read to ifHasHtml as styled text; any other
 * value, null included, goes to ifHasPlaintext.
 */
fun useHtmlOrFallback(price: String?, ifHasHtml: (Spanned) -> Unit, ifHasPlaintext: () -> Unit) {
    val html = price.formatPriceSuperscript()
    if (html != null) ifHasHtml(html) else ifHasPlaintext()
}
