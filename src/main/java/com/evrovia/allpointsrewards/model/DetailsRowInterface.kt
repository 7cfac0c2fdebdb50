/*
 * Builds UI rows from MoreInfo and FinePrint HTML: either a tappable Details row that opens the
 * HTML in WebViewActivity, or an inline WebViewRow. Each method returns at most one row, or an
 * empty list when neither text survives nullIfBlank.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.allpointsrewards.view.launcher.ItemRow
import com.evrovia.allpointsrewards.view.launcher.WebViewRow
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R

interface DetailsRowInterface {
    val MoreInfo: String?
    val FinePrint: String?

    fun clickableWebItem(activity: Activity): List<ItemRow> {
        val htmlStyle = activity.getString(R.string.HTMLStyle)
        // MoreInfo, when kept by nullIfBlank, is used alone and FinePrint is dropped; otherwise
        // FinePrint follows the HTMLStyle string, any MoreInfo text and a dark red underlined Fine
        // Print heading.
        val html = this.MoreInfo?.nullIfBlank()
            ?.let { it.convertHtmlHexColorToRgb() }
            ?: FinePrint?.nullIfBlank()?.let {
                """$htmlStyle
                           ${this.MoreInfo?.convertHtmlHexColorToRgb() ?: ""}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${it.convertHtmlHexColorToRgb()}""".trimIndent()
            }

        return html?.let {
            listOf(
                ItemRow(
                    R.drawable.ic_info,
                    R.color.dark_icon,
                    getStringResource(R.string.details),
                    ""
                ) {
                    // Tapping the row launches WebViewActivity with the built HTML as data and an
                    // empty title.
                    activity.startActivity(
                        WebViewActivity.createDataIntent(
                            data = it,
                            title = ""
                        )
                    )
                }
            )
        } ?: listOf()
    }

    fun inlineWebItem(activity: Activity): List<WebViewRow> {
        val htmlStyle = activity.getString(R.string.HTMLStyle)
        // Unlike clickableWebItem, the MoreInfo branch here prepends the HTMLStyle string and a
        // newline, unless that string is empty.
        val html = this.MoreInfo?.nullIfBlank()
            ?.let { (if (htmlStyle.isNotEmpty()) "$htmlStyle\n" else "") + it.convertHtmlHexColorToRgb() }
            ?: FinePrint?.nullIfBlank()?.let {
                """$htmlStyle
                           ${this.MoreInfo?.convertHtmlHexColorToRgb() ?: ""}
                           <b><u><font style="color:rgb(128,0,0)">Fine Print</font></u></b>
                           ${it.convertHtmlHexColorToRgb()}""".trimIndent()
            }

        return html?.let { listOf(WebViewRow(it)) } ?: listOf()
    }
}
