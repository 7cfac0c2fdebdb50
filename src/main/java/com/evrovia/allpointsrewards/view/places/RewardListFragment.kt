/*
 * Shows the reward list for one retailer id in a pull-to-refresh list. On each start and each
 * swipe refresh it asks the hosting activity for an optional location, POSTs a JSON RewardRequest
 * to the rewards service, parses the reply with Gson, passes it through oniErrorSingle, and turns
 * it into rows with buildRewardRows. The AppRetailerId argument feeds both the request and the row
 * building. The subscription's Disposable lives from onStart to onStop, and errors are split
 * between an inline message for DialogException and the activity's general error handler.
 */
package com.evrovia.allpointsrewards.view.places

import android.app.Activity
import android.location.Location
import android.net.Uri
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
import com.evrovia.allpointsrewards.model.RewardListResponse
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.gson
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.buildRewardRows
import com.evrovia.ontherun.R
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.common.generalErrorHandler
import app.config.ServiceConfig
import app.option.Option
import app.option.toNullable
import app.option.toOption
import app.share.AppException
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class RewardListFragment : Fragment() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var errorTextView: TextView
    /**
     * Current load, replaced on refresh and disposed in onStop.
     */
    private lateinit var onStartDisposable: Disposable

    /**
     * Returns the Disposable of one load; unlike the deal list, a missing location still produces
     * a request, since getRewardListWithLocation defaults it to an empty Option.
     */
    private fun subscribeToRewards() = requireActivity().let { activity ->
        getRewardListWithLocation(activity)
            .compose(singleSideEffects<RewardListResponse>(
                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                onFinish = { swipeRefreshLayout.isRefreshing = false }
            ))
            .subscribe(
                { rewardListResponse ->
                    errorTextView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // The raw argument is passed on, so a blank id reaches buildRewardRows as is
                    // while the request sends it through nullIfBlank; null is passed when the
                    // arguments or the key are absent.
                    arguments
                        ?.getString("AppRetailerId")
                        .let { retailerId ->
                            buildRewardRows(rewardListResponse, retailerId)
                        }.
                        let(universalListAdapter::submitItems)
                },
                { error ->
                    error
                        .toOption()
                        .flatMap { nonNullError ->
                            when (nonNullError) {
                                is DialogException -> errorTextView.let {
                                    // Hiding the list, showing the message and then returning an
                                    // empty Option keeps DialogException out of
                                    // generalErrorHandler.
                                    it.visibility = View.VISIBLE
                                    recyclerView.visibility = View.GONE
                                    it.text = nonNullError.message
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
        onStartDisposable = subscribeToRewards()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    /**
     * The activity must implement CallbackHost or this cast throws; when no location is given
     * the request is still sent, without coordinates.
     */
    private fun getRewardListWithLocation(activity: Activity) = (activity as CallbackHost)
        .askLocationMaybe()
        .toSingle(Option.empty<Location>())
        .flatMap { location: Option<Location> ->
            buildRewardListRequest(location.toNullable())
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The allreward_fragment layout must contain the swipe_refresh_layout, recycler_view and
        // error_text_view ids that onViewCreated looks up with !!.
        return inflater.inflate(R.layout.allreward_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        errorTextView = view.findViewById<TextView>(R.id.error_text_view)!!

        swipeRefreshLayout.setOnRefreshListener {
            // Cancels the running load first so only the newest response updates the list.
            onStartDisposable.dispose()
            onStartDisposable = subscribeToRewards()
        }

        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }

        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    /**
     * Latitude and longitude are sent as Double strings, or null when no location was given, and
     * the body is built with toJson and sent as UTF-8 JSON. The reply text is parsed and then
     * handed to oniErrorSingle, whose Single replaces the parsed value, so an error from it or a
     * Gson parse failure reaches the error callback of subscribeToRewards.
     */
    private fun buildRewardListRequest(location: Location?): Single<RewardListResponse> =
        postRequest(
            Uri.parse(ServiceConfig.baseUrl + "RewardsService.svc/GetTypeWiseRewardList"),
            toJson(
                RewardRequest(
                    languageId = "4",
                    retailerValue = AllPointRewardsApplication.instance.retailerValue(),
                    axysCatId = arguments?.getString("AppRetailerId")?.nullIfBlank(),
                    latitude = location?.latitude?.toString(),
                    longitude = location?.longitude?.toString()
                )
            ).toRequestBody("application/json; charset=utf-8".toMediaType())
        )
        .map(RewardListParser)
        .flatMap(RewardListResponseMapper)

    /**
     * Gson turns the raw response body into a RewardListResponse; malformed JSON throws, and map
     * delivers that as an error.
     */
    private object RewardListParser : Function<String, RewardListResponse> {
        override fun apply(it: String): RewardListResponse = gson.fromJson(it, RewardListResponse::class.java)
    }

    /**
     * Used with flatMap, so whatever Single oniErrorSingle returns, including an error, becomes
     * the request's result.
     */
    private object RewardListResponseMapper : Function<RewardListResponse, Single<RewardListResponse>> {
        override fun apply(it: RewardListResponse) = it.oniErrorSingle
    }
}
