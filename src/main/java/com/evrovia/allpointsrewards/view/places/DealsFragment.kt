/*
 * Shows a pull-to-refresh list of deals for category "4" near the device location. onViewCreated
 * binds the views, the adapter and the DealsService. onStart calls loadDeals and keeps its
 * Disposable, which onStop and each pull-to-refresh dispose before any new load. loadDeals waits
 * for a location from the host, fetches the category and submits its Deals as DealRow items.
 * ErrorConsumer sends failures either to the on-screen error text or to the activity's general
 * error handler.
 */
package com.evrovia.allpointsrewards.view.places

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.generalErrorHandler
import app.share.AppException
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.DealsService
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealRow
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class DealsFragment : Fragment() {
    /**
     * Because it is nested, it can write the fragment's private view fields. A null throwable is
     * replaced by AppException, so it reaches the general handler.
     */
    private class ErrorConsumer(private val activity: FragmentActivity, private val fragment: DealsFragment) : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            // Dialog errors are shown in place of the list, all others go to the general error handler
            val handled = Option.some(e ?: AppException())
                    .toNullable()
                    ?.let {
                        // handled is empty for a DialogException, which is consumed here, and
                        // holds the throwable in every other case.
                        when (it) {
                            is DialogException -> {
                                fragment.errorTextView.text = it.message
                                fragment.errorTextView.visibility = View.VISIBLE
                                fragment.recyclerView.visibility = View.GONE
                                Option.empty<Throwable>()
                            }
                            else -> Option.some(it)
                        }
                    } ?: Option.empty<Throwable>()
            val errorHandler = activity.generalErrorHandler()
            // The general handler runs only for throwables not consumed above, and the
            // expression's value is discarded.
            handled.toNullable()?.let(errorHandler) ?: Option.empty<Throwable>()
        }
    }


    private object DealsMapper : Function<DealsByCategoryResponse, MaybeSource<List<DealDetailsResponse>>> {
        override fun apply(dealsByCategory: DealsByCategoryResponse): MaybeSource<List<DealDetailsResponse>> {
            // A response with null Deals becomes an error. It is not a DialogException, so
            // ErrorConsumer passes it to the general handler instead of the error text.
            return dealsByCategory.Deals?.let { Maybe.just(it) } ?: Maybe.error(Exception(""))
        }
    }


    /**
     * All five are assigned in onViewCreated, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var errorTextView: TextView
    private lateinit var dealsService: DealsService

    /**
     * Needs the hosting activity to implement CallbackHost; the cast fails otherwise. Deals
     * are only requested once a location is available.
     */
    private fun loadDeals(): Disposable = with(requireActivity()) {
        (this as CallbackHost).askLocationRequiredMaybe()
                .flatMap { this@DealsFragment.getDealsByCategory(dealsService, it, "4").toMaybe() }
                .flatMap(DealsMapper)
                .compose(maybeSideEffects( { swipeRefreshLayout.setRefreshing(true) }, {swipeRefreshLayout.setRefreshing(false)} ))
                .subscribe(Consumer<List<DealDetailsResponse>> { dealDetailsResponseList ->
                    // Keep the scroll position while the rows are replaced
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val state = manager.onSaveInstanceState()
                    // Null entries are dropped before wrapping, so a list of three deals with one
                    // null gives two rows.
                    universalListAdapter.submitItems(dealDetailsResponseList.filterNotNull().map { DealRow(it) })
                    manager.onRestoreInstanceState(state)
                    // A success clears any error text left by an earlier DialogException and shows
                    // the list again.
                    errorTextView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }, ErrorConsumer(this, this@DealsFragment))
    }

    // The async loading is started in onStart and disposed in onStop
    private lateinit var onStartDisposable: Disposable


    override fun onStart() {
        super.onStart()
        // Each start begins a fresh load and overwrites the handle that the previous onStop
        // disposed.
        onStartDisposable = loadDeals()
    }

    override fun onStop() {
        super.onStop()
        // Disposing drops any pending location wait or request, so late results never reach the
        // subscriber after the fragment stops.
        onStartDisposable.dispose()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.list_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! turns a missing view id in list_fragment into an immediate NullPointerException.
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        errorTextView = view.findViewById<TextView>(R.id.error_text_view)!!
        // A new DealsService proxy is created each time the view is created.
        dealsService = AllPointRewardsApplication.instance.oniNetwork.retrofit.create(DealsService::class.java)

        // Disposing first cancels the load in flight, so an older load cannot overwrite the newer
        // one. This assumes onStart has already assigned the handle.
        swipeRefreshLayout.setOnRefreshListener {
            onStartDisposable.dispose()
            onStartDisposable = loadDeals()
        }

        context?.also {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }

        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
