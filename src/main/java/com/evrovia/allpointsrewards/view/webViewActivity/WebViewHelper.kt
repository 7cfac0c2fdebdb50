/*
 * Configures the activity's WebView and picks what to load into it from the launching intent.
 * setupWebView applies settings and a chrome client, then calls loadUrl if the device is
 * connected; otherwise it shows a dialog that offers to retry or to quit. loadUrl works in one of
 * three ways. It can rebuild the given URL, filling blank query parameters from app data and, when
 * asked, the device location and address, then fetch it through the app's OkHttp client. It can
 * load inline data from the intent. Or it shows a snackbar. responseCallback turns the fetch
 * result into the URL the WebView finally loads, or into an error dialog that closes the activity.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.callbacks.activityHostContext
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.prefs.AppPreferences
import app.unit.unitIf
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.evrovia.allpointsrewards.core.mixpanel.StateAbbreviations
import com.evrovia.allpointsrewards.view.createWebChromeClient
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.dialogs.isConnected
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale

@SuppressLint("SetJavaScriptEnabled")
fun CallbackHost.setupWebView(
    progressBar: ProgressBar? = null,
    webViewAdv: (WebView.() -> Unit)? = null
) {
    val context = activityHostContext

    // Every lookup here uses R.id.web_view, so the activity layout must contain a WebView with
    // that id.
    context.findViewById<WebView>(R.id.web_view).settings.apply {
        javaScriptEnabled = true
        setSupportZoom(false)
        displayZoomControls = false
        domStorageEnabled = true
        databaseEnabled = true
        // Multiple windows are allowed so the page can open and close windows; onCloseWindow below
        // maps a close to a back press.
        setSupportMultipleWindows(true)

    }
    context.findViewById<WebView>(R.id.web_view).webChromeClient = createWebChromeClient(
        context = context,
        shouldOverrideJavaScriptDialog = { msg, jsResult ->
            AlertDialog.Builder(activityHostContext, R.style.MyWebViewDialogAlert).apply {
                setMessage(msg)
                setPositiveButton(android.R.string.ok, JsResultConfirmListener(jsResult))
                // Back presses and outside taps can't dismiss this dialog, so the page's
                // JavaScript dialog is answered through the OK listener.
                setCancelable(false)
            }.create().show()
        },
        onCloseWindow = { context.onBackPressed() },
        onProgressChanged = when(progressBar){
            // With no progress bar, no progress callback is passed at all.
            null -> null
            else -> ({ _: WebView, progress: Int ->
                progressBar.visibility = View.VISIBLE
                progressBar.progress = progress
                // Each update makes the bar visible again before this check, so a later load shows
                // it again after it was hidden at 100.
                if (progress >= 100) {
                    progressBar.visibility = View.INVISIBLE
                }
            })
        }


    )

    val intent = context.intent
    val url = intent.getString("webUrl")
    val data = intent.getString("data")

    // The extra setup runs after the settings and chrome client are set but before the first load,
    // so it can still change either.
    webViewAdv?.invoke(context.findViewById<WebView>(R.id.web_view))

    // Local function so Try again can call it again; each retry checks connectivity afresh and may
    // show a new dialog.
    fun load(){
        if (context.isConnected()) {
            loadUrl(url, data)
        } else {

            AlertDialog.Builder(context).apply {
                setTitle(context.getString(R.string.no_internet_connectivity))
                setMessage(context.getString(R.string.no_internet_connectivity_message))
                setPositiveButton(
                    context.getString(R.string.try_again),
                    DialogInterface.OnClickListener { _, _ -> load() }
                )
                setNegativeButton(
                    context.getString(R.string.quit),
                    DialogInterface.OnClickListener { _, _ ->
                        context.finish()
                    }
                )
                setCancelable(false)
            }.show()
        }
    }
    load()

}

/**
 * Order of choice: a non-blank URL first, then non-blank inline data, else an error snackbar.
 */
fun CallbackHost.loadUrl(urlArg: String?, dataArg: String?) {
    val context = activityHostContext
    if (!urlArg.isNullOrBlank()) {
        val uri = Uri.parse(urlArg)
        // The builder starts from the URL without its query string, and parameters are added back
        // below only when they end up non-blank. For example, "…?consumerId=&foo=1" becomes
        // "…?consumerId=<login guid>&foo=1", and a blank parameter with no known source is
        // dropped.
        val builder = Uri.parse(urlArg.split("?").first()).buildUpon()
        // Names are lowercased so that "Latitude" or "AdminArea" match too.
        val paramNames = uri.queryParameterNames.map { it.toLowerCase() }
        val latitudeKey = paramNames.contains("latitude")
        val longitudeKey = paramNames.contains("longitude")
        val adminAreaKey = paramNames.contains("adminarea")
        val countryCodeKey = paramNames.contains("countrycode")

        val needLocation = unitIf(latitudeKey || longitudeKey || adminAreaKey || countryCodeKey) !=
                null

        val location: Single<Pair<Location?, Address?>> = when (needLocation) {
            false -> Single.just(Pair(null, null))
            true -> {
                // Location is only requested when one of the four location names is present.
                // Geocoding runs only for admin area or country code, asks for one result in
                // Locale.US and keeps the first or null.
                askLocationMaybe()
                    .onErrorResumeNext(LocationErrorFallback)
                    .toSingle()
                    .flatMap { location ->
                        Single.just(Pair(
                            location.toNullable(),
                            unitIf(adminAreaKey || countryCodeKey)?.let {
                                location.toNullable()?.let { location ->
                                    Geocoder(context, Locale.US)
                                        .getFromLocation(
                                            location.latitude,
                                            location.longitude,
                                            1
                                        )
                                }?.firstOrNull()
                            }
                        ))
                    }
            }
        }
        // Results are handled on the main thread; a value already in the URL wins, and only blank
        // ones are looked up by name.
        location.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { result ->
            // Parameters the page left blank are filled in from the app's own data
            uri.queryParameterNames.forEach { parameter ->
                val value = uri.getQueryParameter(parameter)?.nullIfBlank() ?: when (parameter.toLowerCase()) {
                    "consumerid" -> LoginGuid.current()?.value
                    "name" -> AppPreferences.getLoginScopedString(
                        context,
                        "login_user_name",
                        null
                    )

                    "latitude" -> result.first?.latitude?.toString()
                    "longitude" -> result.first?.longitude?.toString()
                    "adminarea" -> {
                        // A state found in StateAbbreviations is sent as its mapped value;
                        // otherwise the geocoder's admin area is sent as is.
                        result.second?.adminArea?.let {
                            // use the mapped value for the admin area when one exists
                            StateAbbreviations.stateCodes[it] ?: it
                        }
                    }

                    "countrycode" -> result.second?.countryCode

                    "retailerid" -> {

                        "${context.getString(R.string.app_retailer_value)}"

                    }

                    else -> uri.getQueryParameter(parameter)
                }
                // Blank results are skipped, so a parameter with no value source is removed from
                // the request.
                if (!value.isNullOrBlank()) {
                    builder.appendQueryParameter(parameter, value)
                }
            }
            val okHttpClient =
                AllPointRewardsApplication.instance.okHttpClient

            val request = Request.Builder().apply {
                url(builder.build().toString())
                get()
            }

            val call = okHttpClient.newCall(request.build())
            // The request runs asynchronously with Firebase Performance tracing. The callback gets
            // the original urlArg, not the rebuilt URL, and uses it only for the PDF viewer link.
            FirebasePerfOkHttpClient.enqueue(
                call,
                context.responseCallback(context.findViewById<WebView>(R.id.web_view), urlArg)
            )
        }, Consumer { error ->
            error.logError()
            val t: Option<Throwable> = Option.of(error)
            // The error handler's dismissal finishes the activity, so a failed location lookup
            // closes the screen.
            val errorHandler = context.generalErrorHandler(onDismiss = { context.finish() })
            t.toNullable()?.let { errorHandler(it) }
                ?: Option.none()
        },)
    } else if (!dataArg.isNullOrBlank()) {
        val webView = context.findViewById<WebView>(R.id.web_view)
        val intent = context.intent
        // Inline data is loaded with the base URL, MIME type, encoding and history URL that the
        // intent supplies.
        val baseUrl = intent.getString("baseUrl")
        val mimeType = intent.getString("mimeType")
        val encoding = intent.getString("encoding")
        val historyUrl = intent.getString("historyUrl")
        webView.loadDataWithBaseURL(
            baseUrl,
            dataArg,
            mimeType,
            encoding,
            historyUrl
        )
    } else {
        // The indefinite snackbar stays until the user acts, and its action goes back.
        Snackbar.make(
            context.findViewById<CoordinatorLayout>(R.id.coordinator_layout),
            context.getString(R.string.page_could_not_load),
            Snackbar.LENGTH_INDEFINITE
        )
            .apply {
                setAction(context.getString(R.string.go_back)) {
                    context.onBackPressed()
                }
            }
            .show()
    }
}

fun Activity.responseCallback(
    webView: WebView,
    webUrl: String
): Callback {
    return object : Callback {
        override fun onResponse(call: Call, response: Response) {
            // The content-type header is checked first, case-insensitively. If it is missing, the
            // body's media subtype is checked, and with neither the result is false.
            val contentType = response.headers("content-type").firstOrNull()
            val isPdf = contentType?.contains("application/pdf", true)
                ?: response.body
                    ?.contentType()
                    ?.subtype
                    ?.contains("pdf", true)
                ?: false
            // The response body is never read; the fetch only decides the type and final URL, and
            // the WebView makes its own request below.
            call.cancel()
            // OkHttp delivers callbacks off the main thread, so the WebView is touched only inside
            // runOnUiThread.
            this@responseCallback.runOnUiThread {
                try {
                    // PDFs are shown through an embedded online viewer
                    webView.loadUrl(
                        if (isPdf)
                            "https://drive.google.com/viewerng/viewer?embedded=true&url=$webUrl"
                        else response.request.url.toString()
                    )
                } catch (e : Throwable) {
                    e.logError()
                }
            }

        }

        override fun onFailure(call: Call, e: IOException) {
            this@responseCallback.runOnUiThread {
                try {
                    AlertDialog.Builder(this@responseCallback, R.style.MyWebViewDialogAlert).apply {
                        // A null exception message shows up as the text "null".
                        setMessage(this@responseCallback.getString(R.string.error, e.message.toString()))
                        setPositiveButton(android.R.string.ok, null)
                        // Any dismissal closes the activity, so a failed fetch never leaves an
                        // empty WebView on screen.
                        setOnDismissListener { this@responseCallback.finish() }
                        setCancelable(false)
                    }.show()
                } catch (e: Throwable) {
                    e.logError()
                }
            }
        }
    }

}
