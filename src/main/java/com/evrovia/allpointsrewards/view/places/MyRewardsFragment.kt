/*
 * Shows the rewards for a login id and program retailer id, both read from the arguments set by
 * newInstance. onViewCreated wires the views, adapter and service before onStart, which clears the
 * list and error text and starts loadRewards; onStop disposes that subscription, and
 * pull-to-refresh replaces it with a new one. loadRewards asks the host for a location, fetches
 * rewards, maps each item to a MyRewardItemRow and shows either the list or an error message in
 * errorTextView.
 */
package com.evrovia.allpointsrewards.view.places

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
import app.common.generalErrorHandler
import app.rx.partial
import app.option.Option
import app.option.toNullable
import app.share.AppException
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import io.reactivex.disposables.Disposable

class MyRewardsFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorTextView: TextView

    private lateinit var rewardsService: RewardsService
    private lateinit var universalListAdapter: ItemAdapter
    /**
     * Holds the current load; it is reassigned on each onStart and refresh, so only the latest
     * request stays subscribed.
     */
    private lateinit var onStartDisposable: Disposable

    override fun onStart() {
        super.onStart()
        // Clears the previous error and rows so stale results are not shown while the new load
        // runs.
        errorTextView.setVisibility(View.GONE)
        universalListAdapter.submitItems(emptyList())
        onStartDisposable = loadRewards()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.myreward_fragment, container, /* attachToRoot = */ false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        errorTextView = view.findViewById(R.id.error_text_view)

        // A new service is created each time the view is created, from the application instance's
        // Retrofit.
        rewardsService = AllPointRewardsApplication.instance.oniNetwork.retrofit
            .create(RewardsService::class.java)

        // Setup pull-to-refresh.
        swipeRefreshLayout.setOnRefreshListener {
            // Dispose before reloading so an in-flight request cannot deliver results after the
            // new one starts.
            onStartDisposable.dispose()
            onStartDisposable = loadRewards()
        }
        val context = getContext()
        if (context != null) {
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
        }

        // Setup list view.
        with(recyclerView) {
            // Setup list item dividers.
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The adapter is kept in universalListAdapter, which onStart and loadRewards use.
            setAdapter(ItemAdapter().also { universalListAdapter = it })
        }
    }

    private fun loadRewards(): Disposable {
        val activity = requireActivity()

        // Both ids must have been put in by newInstance; a missing argument makes !! throw
        // NullPointerException.
        val loginId = arguments?.getString(loginIdKey)!!
        val programRetailerId = arguments?.getString(programRetailerIdKey)!!

        // The host activity must implement CallbackHost or this cast throws. If no location
        // comes back, the request is still sent with no coordinates.
        return (activity as CallbackHost)
            .askLocationMaybe()
            .toSingle(Option.none())
            .flatMap { location ->
                fetchRewards(
                    this@MyRewardsFragment,
                    rewardsService,
                    loginId,
                    location.toNullable(),
                    programRetailerId
                )
            }
            .compose(
                singleSideEffects(
                    onSubscribed = {
                        swipeRefreshLayout.setRefreshing(true)
                    },
                    onFinish = {
                        swipeRefreshLayout.setRefreshing(false)
                    }
                )
            )
            .subscribe({ myRewardResponse ->
                //reset previous state
                val rewardList = myRewardResponse.RewardItems?.filterNotNull() ?: emptyList()
                // Saves the scroll state before replacing the rows and restores it afterwards, so
                // a refresh does not jump back to the top.
                val layoutManager = recyclerView.layoutManager
                val layoutManagerState = layoutManager?.onSaveInstanceState()
                // Fixes programRetailerId as the first constructor argument, leaving a factory
                // from RewardItem to row.
                val rewardItemRowFactory = ::MyRewardItemRow.partial(programRetailerId)
                universalListAdapter.submitItems(rewardList.map {
                    rewardItemRowFactory(it)
                })
                layoutManager?.onRestoreInstanceState(layoutManagerState)
                errorTextView.setVisibility(View.GONE)
            }, {
                // A DialogException is handled here by showing its message and clearing the list,
                // then yields an empty Option so the general handler is skipped; any other error
                // is kept for it.
                val ex = Option.build(it ?: AppException()).toNullable()?.let { error ->
                    if (error is DialogException) {
                        errorTextView.setText(error.message)
                        errorTextView.setVisibility(View.VISIBLE)
                        //clear last data
                        universalListAdapter.submitItems(emptyList())
                        Option.empty<Throwable>()
                    } else {
                        Option.build(error)
                    }
                } ?: Option.empty<Throwable>()
                val handler: (Throwable) -> Option<Throwable> = activity.generalErrorHandler(
                    { message, _ ->
                        errorTextView.setText(message)
                        errorTextView.setVisibility(View.VISIBLE)
                        //clear last data
                        universalListAdapter.submitItems(emptyList())
                    }
                )
                // Only an error that is not a DialogException reaches generalErrorHandler, whose
                // callback shows the message and empties the list; the returned Option is not
                // used.
                ex.toNullable()?.let(handler) ?: Option.empty<Throwable>()
            })
    }
}

/**
 * Argument keys shared by newInstance and loadRewards.
 */
private const val loginIdKey: String = "LOGIN_ID"
private const val programRetailerIdKey: String = "PROGRAM_RETAILER_ID"

/**
 * Builds the fragment with both ids in its arguments, which loadRewards requires.
 */
fun newInstance(
    loginId: String,
    programRetailerId: String
) = MyRewardsFragment().apply {
    arguments = Bundle().apply {
        putString(loginIdKey, loginId)
        putString(programRetailerIdKey, programRetailerId)
    }
}
