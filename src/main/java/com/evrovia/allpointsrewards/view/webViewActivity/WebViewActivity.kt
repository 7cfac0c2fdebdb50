/*
 * Shows a web page or a string of HTML inside the app under a toolbar, and builds the intents that
 * lead to it. The companion's createUrlIntent sends URLs with a consumerguid parameter, and any
 * non-http scheme, to an external ACTION_VIEW handler. Only http-like URLs come to this activity,
 * while createDataIntent always targets it. onCreate reads the title and navigation icon extras,
 * and the lifecycle and result callbacks pass on to the web view and the location callback
 * handling.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri

import com.evrovia.allpointsrewards.view.createWebViewClient
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.setContentViewWithWebView
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R

import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation

import kotlinx.android.synthetic.main.web_view_activity.*

open class WebViewActivity : AppCompatActivity(), SessionProvider, CallbackHost {

    // Both holders are assigned at the start of onCreate, before anything below can read them;
    // reading them earlier throws UninitializedPropertyAccessException.
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry

    // Activity results reach the location callback handling only after the framework's default
    // handling.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMixin = ToolbarHolder(this)
        locationMixin = CallbackRegistry(this)

        // When the content view with the web view cannot be set, setup stops here, and no toolbar,
        // listener or web view client is configured.
        if (!setContentViewWithWebView(R.layout.web_view_activity)) return

        onCreateToolbarMixin {
            // No extras or no key both give -1, which keeps the default up indicator; any other
            // value is used as a drawable resource tinted white.
            val resId = intent.extras?.getInt(WebViewIntents.EXTRA_NAVIGATION_RESOURCE_DRAWABLE, -1) ?: -1
            if (resId != -1) {
                setHomeAsUpIndicator(getTintedDrawableOrNull(resId, R.color.white))
            }
            title = intent.getString(EXTRA_TITLE)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        // The bar starts visible at zero and is handed to setupWebView; the !! means the layout
        // must contain toolbar_progress_bar.
        val toolbarProgressBar = findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        toolbarProgressBar?.apply {
            visibility = View.VISIBLE
            progress = 0
        }
        setupWebView(toolbarProgressBar!!) {
            // The web view's title is copied into the toolbar only while the toolbar has no title,
            // so a title passed through EXTRA_TITLE is not overwritten.
            webViewClient = createWebViewClient({ view, _ ->
                if (toolbar.title == null) {
                    toolbar.title = view.title
                }
            })
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    // The web view's own resume and pause follow the activity's, so it stops its extra processing
    // while the activity is not in front.
    override fun onResume() {
        super.onResume()
        web_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        web_view.onPause()
    }

    companion object WebViewIntents {
        const val EXTRA_TITLE = "title"
        const val EXTRA_DATA = "data"
        const val EXTRA_MIME_TYPE = "mimeType"
        const val EXTRA_ENCODING = "encoding"
        const val EXTRA_BASE_URL = "baseUrl"
        const val EXTRA_HISTORY_URL = "historyUrl"
        const val ARG_WEB_URL = "webUrl"
        const val EXTRA_NAVIGATION_RESOURCE_DRAWABLE = "navigationResourceDrawable"

        // Create intent that can be open url in an external browser, or inside the app
        fun createUrlIntent(
            url: String,
            title: String? = null,
            navigationResourceDrawable: Int? = null
        ): Intent {

            val initialUrl = url.toUri()

            // A parameter named consumerguid in any letter case marks the URL as authenticated and
            // sends it outside the app.
            val isAuthenticated = initialUrl.queryParameterNames.any { it.toLowerCase() == "consumerguid" }

            return if (isAuthenticated) {
                // The rebuilt URL starts from everything before the first '?' and gets its
                // parameters back in the order queryParameterNames gives them; a name that appears
                // twice is written once, with its first value.
                val urlBuilder =
                    url.split("?").first().toUri().buildUpon()
                initialUrl.queryParameterNames.forEach {
                    val value = initialUrl.getQueryParameter(it)?.nullIfBlank() ?: (
                            if (it.toLowerCase() == "consumerguid")
                                LoginGuid.current()?.value
                            else initialUrl.getQueryParameter(it))
                    if (!value.isNullOrBlank()) {
                        urlBuilder.appendQueryParameter(it, value)
                    }
                }
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(urlBuilder.toString())
                )
            } else if (initialUrl.scheme?.startsWith("http", true) != true) {
                // A scheme that does not start with http, ignoring case, and a URL with no scheme
                // at all both open through whatever app handles ACTION_VIEW.
                Intent(
                    Intent.ACTION_VIEW,
                    initialUrl
                )
            } else {
                // http and https links stay in the app; the URL goes under ARG_WEB_URL, not
                // EXTRA_DATA.
                Intent(AllPointRewardsApplication.getInstance(), WebViewActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(ARG_WEB_URL, url)
                    .putExtra(EXTRA_NAVIGATION_RESOURCE_DRAWABLE, navigationResourceDrawable)
            }
        }

        // Create intent that can open url from the string data. It will be opened inside the app
        fun createDataIntent(
            baseUrl: String? = null,
            data: String,
            mimeType: String = "text/html",
            encoding: String? = "UTF-8",
            historyUrl: String? = null,
            title: String? = null,
            navigationResourceDrawable: Int? = null
        ): Intent {
            // The raw content travels with its load settings; mimeType defaults to text/html and
            // encoding to UTF-8, while baseUrl and historyUrl may be null.
            return Intent(AllPointRewardsApplication.getInstance(), WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BASE_URL, baseUrl)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_ENCODING, encoding)
                .putExtra(EXTRA_HISTORY_URL, historyUrl)
                .putExtra(EXTRA_NAVIGATION_RESOURCE_DRAWABLE, navigationResourceDrawable)
        }
    }
}
