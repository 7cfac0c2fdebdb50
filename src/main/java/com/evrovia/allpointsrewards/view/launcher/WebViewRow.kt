/*
 * A list row that shows an HTML string in a WebView. createViewHolder takes the inflated WebView,
 * installs a link-intercepting client and a chrome client, and wraps the view in WebViewHolder.
 * bindViewHolder then loads the stored HTML into that holder's WebView.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.createWebChromeClient
import com.evrovia.allpointsrewards.view.createWebViewClient
import com.evrovia.allpointsrewards.view.getActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R

data class WebViewRow constructor(
    private val webViewData: String
) : ListItem() {

    /**
     * As a data class with one property, its hashCode comes from the HTML string, so rows with
     * equal HTML get the same key.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId(): Int = R.layout.webview_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        // The layout's root view must be a WebView, or this cast throws.
        val webView = view as WebView
        val context: Context = webView.context

        // Every link is consumed here: http opens outside the app, https opens in WebViewActivity
        webView.webViewClient = context.getActivity().createWebViewClient { scheme, rest ->
            when (scheme.lowercase()) {
                "http" -> {
                    // Rebuilds the URL from scheme and remainder and leaves the choice of handling
                    // app to the system.
                    val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse("${scheme}:${rest}"))
                    context.getActivity().startActivity(urlIntent)
                    true
                }

                "https" -> {
                    val url = "${scheme}:${rest}"
                    val urlIntent = WebViewActivity.createUrlIntent(
                        url = url,
                        navigationResourceDrawable = R.drawable.ic_close
                    )
                    // Starts WebViewActivity with a close icon for navigation.
                    context.startActivity(urlIntent)
                    true
                }

                else ->     true

            }
        }
        webView.webChromeClient = createWebChromeClient(context)

        return WebViewHolder(webView)
    }

    class WebViewHolder(val webView: WebView) : RecyclerView.ViewHolder(webView)

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        val webView = (viewHolder as WebViewHolder).webView

        /**
         * Each bind replaces the WebView's content with this row's HTML, loaded as UTF-8
         * text/html.
         */
        webView.loadData(webViewData, "text/html", "utf-8")
    }

}
