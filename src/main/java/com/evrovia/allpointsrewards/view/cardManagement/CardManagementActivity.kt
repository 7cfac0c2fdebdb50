/*
 * Shows the user's cards in a RecyclerView and loads them afresh each time the screen comes to the
 * foreground. onCreate builds the three mixins, the toolbar, the views and the adapter, and logs
 * an analytics event. onResume subscribes to getCardsData, drives the spinner and the fade-in
 * through singleSideEffects, and turns the result into rows for ItemAdapter. onPause disposes that
 * subscription, and activity and permission results are passed on to the location callback
 * registry.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.generalErrorHandler
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import app.option.Option
import app.option.toNullable
import app.unit.unitIf
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class CardManagementActivity : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {
    /**
     * These three are assigned in onCreate; because they are lateinit, any use before then throws.
     */
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    override lateinit var toolbarMixin: ToolbarHolder
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the current card load, which is replaced on every onResume and disposed in onPause, so
     * at most one load runs while the screen is visible.
     */
    private var disposable: Disposable? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the location callback registry created in onCreate.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_management)
        // All three mixins are assigned here, before anything below can reach them.
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setTitle(getString(R.string.card_management))
        }
        // The non-null assertions make a layout without these ids fail here rather than later.
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        // Default item animations are off; instead the whole list fades in when loading ends.
        recyclerView.itemAnimator = null
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        // Logged on every onCreate, so a recreated activity logs the event again.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "rewards_account")
            }
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops the pending load so that its callbacks no longer touch the views once the screen
        // is paused.
        disposable?.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen always reloads the cards. The safe
        // calls skip the whole chain when getCardsData gives null, which leaves disposable null.
        disposable = getCardsData()
            ?.compose(
                singleSideEffects(
                    {
                        // First side effect: show the spinner and hide the list.
                        progressBar.visibility = View.VISIBLE
                        recyclerView.alpha = 0f
                    },
                    {
                        // Second side effect: hide the spinner and fade the list in over the
                        // platform's short animation time.
                        progressBar.visibility = View.GONE
                        recyclerView.animate()?.alpha(1f)?.setDuration(this.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                    }
                )
            )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ cardData ->
                universalListAdapter.submitItems(
                    listOf(
                        // The mobile ID card gets its own row at the top when the feature is enabled
                        listOfNotNull(
                            unitIf(isMobileIdEnabled)?.let {
                                // The lookup runs only when unitIf yields non-null, and the first
                                // matching card wins; with no match the surrounding listOfNotNull
                                // yields an empty list.
                                cardData?.find { CardTypeFilter.isMobileIdCard(it) }
                            }?.let { MobileIdRow(it) }
                        ),
                        cardData.filterNot { CardTypeFilter.isMobileIdCard(it) }
                            .map { CardRow(this, it) }
                            .let { rows ->
                                if (rows.isNotEmpty()) {
                                    // The mobile ID card is filtered out of these rows even when
                                    // the feature is off, so it never shows as a CardRow. With the
                                    // feature on, cards MOBILE_ID, A and B give MobileIdRow,
                                    // InfoRow, CardRow A and CardRow B; with the feature off and
                                    // only MOBILE_ID, the list is empty.
                                    listOf(
                                        listOf(
                                            InfoRow(
                                                getString(R.string.loyalty_cards),
                                                getString(R.string.rewards_account_info, getString(R.string.app_name))
                                            )
                                        ),
                                        rows
                                    ).flatten()
                                } else {
                                    // When no card besides the mobile ID card remains, the header
                                    // is left out too.
                                    rows
                                }
                            }
                    ).flatten()
                )
            }, { error ->
                val result = Option.of(error ?: AppException())
                // finish is the callback handed to generalErrorHandler.
                val handler = generalErrorHandler { finish() }
                // The value of this expression is discarded; the call is made for the handler's
                // effect.
                result.toNullable()?.let(handler) ?: Option.none()
            })
    }

    companion object {
        /**
         * The intent for this screen goes through RegisterActivity.withNextIntent, and callers
         * receive whatever that returns.
         */
        fun createIntent() = RegisterActivity.withNextIntent(
            Intent(AllPointRewardsApplication.instance, CardManagementActivity::class.java)
        )
    }
}
