/*
 * Opens the privacy policy or terms page in WebViewActivity from a given activity. Each public
 * method returns null and starts nothing when its URL is null. Otherwise it launches the page and
 * returns Unit.
 */
package app.config

import android.app.Activity
import com.evrovia.allpointsrewards.core.config.privacyPolicyUrl
import com.evrovia.allpointsrewards.core.config.termsAndConditionsUrl
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity

object LegalLinks {
    fun startPrivacyPolicy(activity: Activity): Unit? {
        return privacyPolicyUrl?.let {
            startWebView(activity, it)
        }
    }

    fun startTermsAndConditions(activity: Activity): Unit? {
        return termsAndConditionsUrl?.let {
            startWebView(activity, it)
        }
    }

    private fun startWebView(activity: Activity, url: String) {
        activity.startActivity(
            WebViewActivity.WebViewIntents.createUrlIntent(url, "")
        )
    }
}
