/*
 * Shows a user's favorite deals in a pull-to-refresh list. Each start, and each swipe refresh,
 * asks the hosting activity for an optional location, loads the favorite deals for the LOGIN_ID
 * argument through a Retrofit service, and replaces the adapter's rows while keeping the scroll
 * position. Views and the service are set up in onViewCreated, which the fragment lifecycle runs
 * before onStart uses them, and the load's Disposable lives from onStart to onStop. A
 * DialogException swaps the list for an inline message, and any other error goes to the activity's
 * general error handler.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealRow
import com.evrovia.ontherun.R
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import app.option.toOption
import app.share.AppException
import io.reactivex.disposables.Disposable

class DealListFragment : Fragment() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var errorTextView: TextView
    private lateinit var dealsService: DealFavoritesService
    /**
     * Holds the current load; it is replaced on each refresh and disposed in onStop so callbacks
     * do not touch the views after the fragment stops.
     */
    private lateinit var onStartDisposable: Disposable

    /**
     * Starts one load and returns its Disposable. The arguments must hold LOGIN_ID and the
     * activity must implement CallbackHost, or this throws before anything is subscribed. If the
     * location Maybe completes empty, the flatMap is skipped, no deals are requested and neither
     * callback runs.
     */
    private fun subscribeToDeals() =
        requireActivity().let { activity ->
            val loginId = arguments?.getString("LOGIN_ID")!!

            (requireActivity() as CallbackHost).askLocationMaybe()
                .flatMap { location: Option<Location> ->
                    loadFavoriteDeals(
                        this, dealsService, loginId, location.toNullable()
                    ).toMaybe()
                }
                .compose(maybeSideEffects(
                    onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                    onFinish = { swipeRefreshLayout.isRefreshing = false }
                ))
                .subscribe(
                    { deals ->
                        // keep the scroll position while the list content is replaced
                        val layoutManagerState = recyclerView.layoutManager?.onSaveInstanceState()
                        // Null lists become empty and null entries are dropped, so [a, null, b]
                        // yields two DealRows and a null Deals clears the list.
                        universalListAdapter.submitItems(deals.Deals?.filterNotNull().orEmpty().map { DealRow(it) })
                        // With no layout manager, the safe calls skip both saving and restoring.
                        recyclerView.layoutManager?.onRestoreInstanceState(layoutManagerState)
                        errorTextView.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    },
                    { error ->
                        error
                            .toOption()
                            .flatMap { nonNullError ->
                                when (nonNullError) {
                                    is DialogException -> {
                                        // Shown inline in place of the list.
                                        errorTextView.text = nonNullError.message
                                        errorTextView.visibility = View.VISIBLE
                                        recyclerView.visibility = View.GONE
                                        // Returning an empty Option ends the chain here, so
                                        // generalErrorHandler only receives errors that are not
                                        // DialogException.
                                        Option.empty<Throwable>()
                                    }
                                    else -> nonNullError.toOption()
                                }
                            }
                            .flatMap(activity.generalErrorHandler())
                    }
                )

        }

    override fun onStart() {
        super.onStart()
        onStartDisposable = subscribeToDeals()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! makes a layout without these ids fail here rather than on first use.
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        errorTextView = view.findViewById<TextView>(R.id.error_text_view)!!

        // Created for each new view; subscribeToDeals reads it, so it must be set before onStart.
        dealsService = AllPointRewardsApplication.instance.oniNetwork.retrofit
            .create(DealFavoritesService::class.java)

        swipeRefreshLayout.setOnRefreshListener {
            // Disposing first cancels the running load so its late result cannot overwrite the new
            // one.
            onStartDisposable.dispose()
            onStartDisposable = subscribeToDeals()
        }

        // Without a context the spinner keeps its default colors.
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }

        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }
}
