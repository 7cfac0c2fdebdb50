/*
 * Binds an optional HTML string to a TextView. Null or blank input hides the text and its optional
 * header; otherwise the HTML is rendered with clickable links.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

object HtmlSectionBinder {

    fun bindHtml(textView: TextView, headerPlaceHolder: TextView?, html: String?) {
        if (html.isNullOrBlank()) {
            headerPlaceHolder?.visibility = View.GONE
            textView.visibility = View.GONE
        } else {
            textView.movementMethod = LinkMovementMethod.getInstance()
            // The flag-taking fromHtml exists from API 24; older versions use the deprecated
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                textView.text = Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                @Suppress("DEPRECATION")
                textView.text = Html.fromHtml(html)
            }
        }
    }
}
