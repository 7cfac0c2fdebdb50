/*
 * Shows one place's deals in a pull-to-refresh list. onCreate builds the toolbar, location and
 * connectivity helpers, the deals service and the list. loadDeals then takes a location, sends the
 * place request and hands each returned deal to the adapter as a row. The location comes from the
 * launch intent when present, otherwise from askLocationMaybe, whose answers arrive through the
 * forwarded activity and permission results. Every load disposes the one before it and onStop
 * disposes the current one, so at most one load is live.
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
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.share.AppException
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByPlaceIdBody
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

/**
 * Lists the deals of one place, opened from a category row of the place details screen. The list
 * reloads on every start and on pull-to-refresh.
 */
class PlacesDealScreen : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    /**
     * These mixin properties come from the implemented interfaces and are assigned in onCreate
     * before any helper reads them.
     */
    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    /**
     * A null location in the launch intent makes the load ask for the device location instead.
     */
    private val intentLocation: Location?
        get() = intent.getParcelableExtra("location")

    private var disposable: Disposable? = null

    private lateinit var dealsService: DealsService

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var universalListAdapter: ItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deals_screen_activity)
        toolbarMixin = ToolbarHolder(this)
        // The title is the place name from the launch intent, or the generic deals string when
        // none was given.
        onCreateToolbarMixin { title = intent.getString("placeName") ?: getString(R.string.deals) }
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        dealsService = AllPointRewardsApplication.instance.oniNetwork.retrofit.create(DealsService::class.java)
        // The layout must contain swipe_refresh_layout and recycler_view; a missing view fails
        // here rather than later.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)!!
        swipeRefreshLayout.setOnRefreshListener { loadDeals() }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        // With no item animator, resubmitting the list on each reload redraws the rows without
        // change animations.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
    }

    override fun onStart() {
        super.onStart()
        // Loading on every start refreshes the list after returning to the screen, and onStop
        // cancels the load.
        loadDeals()
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so a result that belongs to the location request can reach the location flow.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    private fun loadDeals() {
        disposable?.dispose()
        // If the location Maybe completes without a value, flatMap never runs, no request is sent
        // and the list stays as it was.
        disposable = (intentLocation?.let { Maybe.just(Option.of(it)) } ?: askLocationMaybe())
            .flatMap {
                // Without a location the request is still sent, with null coordinates.
                val location = it.toNullable()
                dealsService.getDealsByPlaceId(
                    GetDealsByPlaceIdBody(
                        intent.getString("placeId"),
                        location?.latitude?.toString(),
                        location?.longitude?.toString()))
                    .compose(connectivityTransformer(this))
                    .flatMap { response -> response.oniErrorSingle }
                    .toMaybe()
            }
            .compose(maybeSideEffects({
                // The two callbacks given to maybeSideEffects set and clear the refresh spinner.
                swipeRefreshLayout.isRefreshing = true
            }, {
                swipeRefreshLayout.isRefreshing = false
            }))
            .subscribe({ response ->
                universalListAdapter.submitItems(response.Deals.orEmpty().map { DealRow(it) })
            }, {
                // Any failure, including one from a pull-to-refresh, goes to the general error
                // handling and closes the screen once that is dismissed.
                val handler = generalErrorHandler(onDismiss = { finish() })
                Option.of(it ?: AppException()).toNullable()?.let(handler) ?: Option.empty<Throwable>()
            })
    }

    companion object {
        /**
         * placeName and location may be null; placeId is sent as the request's place id.
         */
        fun createIntent(placeId: String, placeName: String?, location: Location?): Intent =
            Intent(AllPointRewardsApplication.instance, PlacesDealScreen::class.java)
                .putExtra("placeId", placeId)
                .putExtra("placeName", placeName)
                .putExtra("location", location)
    }
}
