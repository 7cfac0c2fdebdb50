/*
 * Shows a web page full screen with only a close button over it, hiding the system bars and
 * shifting the web view up when the soft keyboard takes much of the screen. A global layout
 * listener in onCreate compares the visible window height with the root height on each layout pass
 * and sets a negative top margin. The immersive flags are set again from that listener, from
 * onResume and whenever the window regains focus. Page scripts can hide the close button through a
 * JavaScript object named Android, and the companion builds the launching intent.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.evrovia.allpointsrewards.view.createWebViewClient
import com.evrovia.allpointsrewards.view.setContentViewWithWebView
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation

class WebViewLandscapeActivity : AppCompatActivity(), CallbackHost {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        onActivityResultLocation(requestCode, resultCode, data)
    }

    override lateinit var locationMixin: CallbackRegistry

    /**
     * Both are assigned in onCreate before the JavaScript interface is added, so hideCloseButton
     * always finds them set.
     */
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonGradient: View

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        if (!setContentViewWithWebView(R.layout.web_view_fullscreen_activity)) return

        locationMixin = CallbackRegistry(this)

        closeButton = findViewById<ImageView>(R.id.close_button).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        closeButtonGradient = findViewById(R.id.close_button_gradient)

        val activityRoot = findViewById<FrameLayout>(android.R.id.content)
        val actvityFullSize = findViewById<WebView>(R.id.web_view)
        // State kept across layout passes: the last visible height, null until the first pass, and
        // whether the one-time full-height sizing has run.
        var usableHeightPrevious: Int? = null
        var firstTime = true

        // Runs on every layout pass, including the ones its own requestLayout calls cause; the
        // height comparison below stops it from repeating work when nothing changed.
        actvityFullSize.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            activityRoot.getWindowVisibleDisplayFrame(r)

            // Height of the window area still visible, which shrinks when the keyboard covers part
            // of the screen.
            val usableHeightNow = r.bottom - r.top
            val frameLayoutParams = actvityFullSize.layoutParams as FrameLayout.LayoutParams

            // size the web view to the full root view height once
            if (firstTime) {
                // The web view's layout height is pinned to the full root height on the first pass
                // only.
                val height = actvityFullSize.rootView.height
                frameLayoutParams.height = height
                actvityFullSize.requestLayout()
                firstTime = false
            }

            // Example: a root of 2000 px and a visible height of 1100 px give a difference of 900,
            // above 2000 / 4 = 500, so the top margin becomes -450; a difference of 300 stays
            // under the limit and resets the margin to 0.
            if (usableHeightPrevious == null || usableHeightPrevious != usableHeightNow) {

                // height difference to find keyboard appearance
                val heightDiff = actvityFullSize.rootView.height - usableHeightNow

                // check for 1/4 to minimize error differences
                if (heightDiff > (actvityFullSize.rootView.height / 4)) {
                    // Shift the layout up by half of the height difference
                    frameLayoutParams.topMargin = -(heightDiff / 2)
                } else {
                    frameLayoutParams.topMargin = 0
                }

                // The full-screen flags are set again on each change in visible height, before the
                // new margin is laid out.
                setImmersiveUi()
                actvityFullSize.requestLayout()

                // Recorded last, so the next pass with the same height skips this block.
                usableHeightPrevious = usableHeightNow
            }
        }

        setupWebView {
            webViewClient = createWebViewClient()
            // Accepting cookies is a process-wide CookieManager setting, while third-party cookies
            // are allowed per web view through an API present only from Lollipop.
            CookieManager.getInstance().setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            }
            // Page scripts call window.Android.hideCloseButton(); the bridge runs off the main
            // thread, so the view changes are posted with runOnUiThread. The button and its
            // gradient are hidden together, and nothing in this activity shows them again.
            addJavascriptInterface(object {
                @JavascriptInterface
                fun hideCloseButton() {
                    runOnUiThread {
                        closeButton.visibility = View.GONE
                        closeButtonGradient.visibility = View.GONE
                    }
                }
            }, "Android")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        setImmersiveUi()
    }

    /**
     * Each time the window regains focus, the immersive flags are set again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) setImmersiveUi()
    }

    /**
     * All flags are set in one assignment, replacing any earlier systemUiVisibility value instead
     * of adding to it.
     */
    private fun setImmersiveUi() {
        window.decorView.systemUiVisibility = (
                // Set the layout height and width the same when keyboard opens
                 View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        // Hide navigation bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        // Continue to hide navigation bar even if the user
                        // touches the screen during immersive mode
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide status bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Lay out behind the hidden system bars
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
    }

    companion object LandscapeIntents {
        /**
         * Uses WebViewActivity's extra keys for the title and URL; no data, mime type or
         * navigation icon is passed.
         */
        fun createIntent(
            url: String,
            title: String? = null
        ): Intent {
            // Show data fullscreen
            return Intent(AllPointRewardsApplication.getInstance(), WebViewLandscapeActivity::class.java)
                .putExtra(WebViewActivity.EXTRA_TITLE, title)
                .putExtra(WebViewActivity.ARG_WEB_URL, url)
        }
    }
}
