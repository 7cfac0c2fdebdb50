/*
 * Shows a reward's "more info" and "fine print" HTML in a web view, picking one of two sources
 * from the launching intent. If "rewards_id" holds a number, the details are fetched through
 * Retrofit on the IO scheduler and written into the web view on the main thread. Otherwise the
 * text comes from a parcelable "deal_details_data" extra, with no network call. The toolbar is set
 * up before any content loads, and the toolbar's home item acts as back.
 */
package com.evrovia.allpointsrewards.view.legalInfoActivity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.share.AppException
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.RewardsDetails
import com.evrovia.allpointsrewards.model.RewardsDetailsService
import com.evrovia.allpointsrewards.model.convertHtmlHexColorToRgb
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.setContentViewWithWebView
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_legal_info.*
import retrofit2.Retrofit

class LegalInfoActivity : AppCompatActivity(), SessionProvider {
    companion object Navigator {
        fun start(
            context: Context,
            rewardDetailId: String
        ) {
            context.startActivity(createIntent(rewardDetailId))
        }

        /**
         * Builds the intent from the application instance, not a caller's context, and stores the
         * id under "rewards_id", the key onCreate reads back.
         */
        fun createIntent(rewardsId: String) =
            Intent(AllPointRewardsApplication.getInstance(), LegalInfoActivity::class.java).putExtra("rewards_id", rewardsId)
    }

    override lateinit var toolbarMixin: ToolbarHolder

    lateinit var retrofit: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns straight away when the layout can't be set, so the toolbar setup and the loads
        // below, which all touch the layout's views, never run.
        if (!setContentViewWithWebView(R.layout.activity_legal_info)) return

        // Assigned before the mixin setup because the property is lateinit and reading it
        // unassigned throws.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        setSupportActionBar(toolbar)

        retrofit = AllPointRewardsApplication.getInstance().oniNetwork.retrofit
        val service = retrofit.create(RewardsDetailsService::class.java)
        // Normalises the id through a double: "12.0" becomes 12.0, then 12, then "12", and "12.7"
        // is truncated to "12". A missing or non-numeric extra gives null and falls through to the
        // deal details branch.
        val id = intent.getString("rewards_id")?.toDoubleOrNull()?.toInt()?.toString()
        if (id != null) {
            service.getRewardsDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response: RewardsDetails ->
                        webview.loadData(
                            """<html>
                                   <head><title></title></head>
                                   <body style="padding: 16px;">
                                   <b><font style="color:rgb(24,193,231)">${getString(R.string.more_info)}</font></b>
                                   <br>${response.moreInfo?.convertHtmlHexColorToRgb()}<br>
                                   <b><font style="color:rgb(24,193,231)">${getString(R.string.fine_print)}</font></b>
                                   <br>${response.finePrint?.convertHtmlHexColorToRgb()}
                                   </body>
                                   </html>""".trimIndent(),
                            "text/html",
                            "utf-8"
                        )
                    },
                    { e: Throwable? ->
                        val error = Option.of(e ?: AppException())
                        // The error handler is given a block that closes this screen, and the
                        // throwable is passed to it. A null throwable has already been replaced by
                        // an AppException.
                        val handleError = generalErrorHandler {
                            finish()
                        }
                        error.toNullable()?.let { handleError(it) } ?: Option.empty<Throwable>()
                    }
                )
        } else {
            // Used only when there was no usable id. If this extra is absent too, nothing is
            // loaded into the web view.
            val dealDetails = intent.getParcelableExtra<DealDetailsResponse>("deal_details_data")
            if (dealDetails != null) {
                // In the more-info case the shared style string is prepended with its own newline
                // only when it is non-empty. The fine-print case always prepends it.
                val generalStyle = getString(R.string.HTMLStyle)
                webview.apply {
                    // more info takes precedence; fine print is only shown when there is no more info
                    val finalString = dealDetails.MoreInfo?.nullIfBlank()?.let { moreInfo ->
                        """${if (generalStyle.isNotEmpty()) "$generalStyle\n" else ""}
                                   ${moreInfo.convertHtmlHexColorToRgb()}""".trimIndent()
                    } ?: dealDetails.FinePrint?.nullIfBlank()?.let { finePrint ->
                        """$generalStyle
                                   ${Uri.encode(dealDetails.MoreInfo)}
                                   <b><u><font style="color:rgb(128,0,0)">${getString(R.string.fine_print)}</font></u></b>
                                   ${finePrint.convertHtmlHexColorToRgb()}""".trimIndent()
                    }
                    // Both HTML variants are loaded as HTML decoded as UTF-8.
                    loadData(finalString, "text/html", "utf-8")
                }
            }
        }
    }

    /**
     * The toolbar's home arrow behaves like the back button. Every other item is left to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        super.onBackPressed()
        true
    } else {
        super.onOptionsItemSelected(item)
    }
}
