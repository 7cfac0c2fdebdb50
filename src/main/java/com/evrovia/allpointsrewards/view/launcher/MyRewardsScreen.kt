/*
 * Shows the list of rewards for one place and reloads it whenever the screen starts or the user
 * pulls to refresh. A fetch takes the location from the launching intent, or asks for the current
 * one, and builds a request from the place id and coordinates. It then calls the rewards service
 * through the connectivity transformer and hands the built rows to the list adapter. One
 * subscription at a time is kept in onStartDisposable: refresh replaces it and onStop disposes it.
 * onCreate must set the service, adapter, refresh layout and helpers before onStart runs the first
 * fetch.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.GetRewardListByPlaceIdBody
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

class MyRewardsScreen : AppCompatActivity(), SessionProvider,
    CallbackHost,
    ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    /**
     * Read from the intent on every access, so it is null when the extra was never put or
     * newIntent was given null.
     */
    private val intentLocation: Location?
        get() = intent.getParcelableExtra("location")

    private lateinit var rewardsService: RewardsService

    private lateinit var universalListAdapter: ItemAdapter

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Must be assigned before the refresh listener or onStop reads it, because reading an
     * unassigned lateinit property throws.
     */
    private lateinit var onStartDisposable: Disposable


    private fun fetchRewards(): Disposable =
        // Without a location in the intent, ask for the current one.
        (intentLocation?.let { Maybe.just(Option.of(it)) } ?: askLocationMaybe())
            .flatMap {
                // An empty Option gives a null location, so both coordinates go into the body as
                // null. With a location, latitude 51.5 is sent as the string "51.5".
                val location = it.toNullable()

                val requestBody = GetRewardListByPlaceIdBody(
                    intent.getString("placeId"),
                    location?.latitude?.toString(),
                    location?.longitude?.toString()
                )

                // The no-connection dialog wraps only the network call. oniErrorSingle turns a
                // response carrying an error into a failed Single.
                rewardsService
                    .getRewardListByPlaceId(requestBody)
                    .compose(connectivityTransformer(this@MyRewardsScreen))
                    .flatMap { response -> response.oniErrorSingle }
                    .toMaybe()
            }
            .compose(
                maybeSideEffects(
                    {
                        swipeRefreshLayout.isRefreshing = true
                    },
                    {
                        swipeRefreshLayout.isRefreshing = false
                    })
            )
            .subscribe(
                {
                    // Reads "AppRetailerId", which newIntent never puts, so it is null unless a
                    // caller adds it separately.
                    val rewardItems =
                        buildRewardRows(it, intent.getString("AppRetailerId"))
                    universalListAdapter.submitItems(rewardItems)
                },
                {
                    // A null throwable is replaced by an AppException, so the error handler always
                    // gets a value.
                    val error = Option.of(it ?: AppException())
                    // The handler is built with onDismiss set to finish(), so dismissing the error
                    // closes this screen.
                    val handler = generalErrorHandler(onDismiss = {
                        finish()
                    })
                    error.toNullable()?.let(handler) ?: Option.empty<Throwable>()
                })


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result goes to the location helper as well as to super, since the location request
        // in fetchRewards works through these callbacks.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.myrewards_rewardslist_screen)
        // These three helpers are set before onStart, because fetchRewards passes this activity as
        // the connectivity and location callback host.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.rewards) }
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // The service is created from the application's shared Retrofit instance rather than from
        // a new one.
        rewardsService =
            AllPointRewardsApplication.getInstance().oniNetwork.retrofit.create(
                RewardsService::class.java
            )

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        universalListAdapter = ItemAdapter()

        recyclerView.adapter = universalListAdapter

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // The running fetch is disposed first, so two requests never both update the list and
            // spinner.
            onStartDisposable.dispose()
            onStartDisposable = fetchRewards()
        }
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.primary)
        )

        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.VIEW_ITEM_LIST,
            Bundle().apply {
                // The template takes the extra even when it is null. For example, "Cafe" gives
                // "Cafe Place's Rewards", and a missing extra gives "null Place's Rewards".
                putString(
                    FirebaseAnalytics.Param.ITEM_CATEGORY,
                    intent.getStringExtra("headerValue")
                        .let {
                            "$it Place's Rewards"
                        }
                )
            }
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // Every start runs a new fetch, so coming back to the screen reloads the list.
        onStartDisposable = fetchRewards()
    }


    override fun onStop() {
        super.onStop()
        // Disposing here stops a late response from touching the views while the screen is
        // stopped.
        onStartDisposable.dispose()
    }


    companion object Factory {

        fun newIntent(
            placeId: String,
            headerValue: String?,
            location: Location?
        ): Intent {
            // The intent is built on the application context. A null location makes the screen ask
            // for the current one when it fetches.
            return Intent(AllPointRewardsApplication.getInstance(), MyRewardsScreen::class.java)
                .putExtra("placeId", placeId)
                .putExtra("headerValue", headerValue)
                .putExtra("location", location)
        }
    }
}
