/*
 * Opens the URL in WebViewActivity, started from the given MobileIdActivity, when the view is
 * clicked; with a null URL, clicks do nothing.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity

internal class WebLinkClickListener(private val url: String?, private val activity: MobileIdActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        url?.let { activity.startActivity(WebViewActivity.createUrlIntent(it)) }
    }
}
