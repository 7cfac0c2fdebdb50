/*
 * Shows featured places in a pull-to-refresh list and exposes a map menu entry that opens the
 * places screen with listMode false. Each onStart, and each swipe, starts loadPlaces. loadPlaces
 * asks the host activity for a location, posts it to GetFeaturedPlaces, and parses the JSON reply.
 * It then hands the result to PlacesSuccessConsumer or PlacesErrorConsumer. Only one load is live
 * at a time: refreshDisposable holds it, and both a new load and onStop dispose it. The consumers
 * write straight into the fragment's views, so those must be bound in onViewCreated before a load
 * can finish.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.common.generalErrorHandler
import app.share.AppException
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.config.ServiceConfig
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.view.placelist.PlaceDetailAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.gson
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.launcher.FragmentHolder
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MapMenuHolder
import com.evrovia.allpointsrewards.view.launcher.PlacesScreen
import com.evrovia.allpointsrewards.view.launcher.onCreateOptionsMenuMapMenuMixin
import com.evrovia.allpointsrewards.view.launcher.onOptionsItemSelectedMapMenuMixin
import com.evrovia.allpointsrewards.view.launcher.setVisibleMapMenu
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PlacesFragment : Fragment(), FragmentHolder {
    /**
     * Holds the one load in flight. It stays null until the first load.
     */
    private var refreshDisposable: Disposable? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var listView: RecyclerView
    private lateinit var errorTextView: TextView

    /**
     * Until a successful load replaces onMapMenuOnClick, the map menu opens the places screen
     * without any place list.
     */
    private val placesNavigator = MapMenuHolder {
        activity?.startActivity(
            PlacesScreen.createIntent(
                listMode = false
            )
        )
    }

    override fun onStart() {
        super.onStart()
        loadPlaces()
    }

    /**
     * Disposing here stops a late result from touching views or starting activities after the
     * fragment stops. onStart reloads in any case.
     */
    override fun onStop() {
        super.onStop()
        refreshDisposable?.dispose()
    }

    override fun getFragment(): MapMenuHolder {
        return placesNavigator
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Map menu items are handled by onOptionsItemSelectedMapMenuMixin, and every item is reported as
        // consumed whatever super returns.
        if (!onOptionsItemSelectedMapMenuMixin(item)) {
            super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.places_screen_withoutmap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list_view)
        // The divider uses the fragment's context. On its first pass, onViewCreated runs while the
        // fragment is attached.
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }
        // A swipe calls the same loadPlaces as onStart. That load disposes any load still running,
        // so two replies cannot race to fill the list.
        swipeRefreshLayout.setOnRefreshListener { loadPlaces() }
        errorTextView = view.findViewById(R.id.error_text_view)
        // Without this call, onCreateOptionsMenu is never called, and the map menu item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        activity?.let {
            onCreateOptionsMenuMapMenuMixin(it, menu)
        }
    }

    private fun fetchFeaturedPlaces(location: Location?): Single<PlacesResponse> {
        val baseUri = Uri.parse(
			ServiceConfig.baseUrl + "PlacesService.svc/GetFeaturedPlaces"
        )

        // As with favorite deals, a missing location sends null latitude and longitude rather than
        // leaving out the request.
        val body = PlacesRequest(
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString()
        )
        // The reply comes back as a raw string. It is parsed with gson before the oniErrorSingle
        // step decides what the Single yields.
        return postRequest(
            baseUri,
            toJson(body).toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
        )
            .map(PlacesResponseParser)
            .flatMap(PlacesErrorMapper)
    }

    private fun loadPlaces() {
        val activity: FragmentActivity = requireActivity()
        refreshDisposable?.dispose()
        // The host activity must implement CallbackHost, or this cast throws. The location arrives
        // wrapped in an Option, and toNullable turns an empty one into null. So a denied or
        // missing location still loads places, just without coordinates.
        refreshDisposable = (requireActivity() as CallbackHost).askLocationMaybe()
            .flatMap { location -> fetchFeaturedPlaces(location.toNullable()).toMaybe() }
            .compose(
                maybeSideEffects({
                    // The first callback turns the spinner on, and the second turns it off. The
                    // indicator is then driven by the stream's lifecycle, not by the swipe alone.
                    swipeRefreshLayout.isRefreshing = true
                }, {
                    swipeRefreshLayout.isRefreshing = false
                })
            )
            .subscribe(
                PlacesSuccessConsumer(
                    activity,
                    this
                ),
                PlacesErrorConsumer(
                    activity,
                    this
                )
            )
    }

    private object PlacesResponseParser : Function<String, PlacesResponse> {
        override fun apply(t: String): PlacesResponse {
            return gson.fromJson(t, PlacesResponse::class.java)
        }
    }

    private object PlacesErrorMapper : Function<PlacesResponse, Single<PlacesResponse>> {
        override fun apply(t: PlacesResponse): Single<PlacesResponse> {
            return t.oniErrorSingle
        }
    }

    private class PlacesSuccessConsumer(
        private val activity: FragmentActivity,
        private val fragment: PlacesFragment
    ) : Consumer<PlacesResponse> {

        @Throws(Exception::class)
        override fun accept(placesResponse: PlacesResponse) {
            // A reply with no Places field is treated as an empty list, so the list is still
            // shown, just with no rows.
            val placeList = placesResponse.Places ?: ArrayList()
            fragment.setVisibleMapMenu(true)
            fragment.errorTextView.visibility = View.GONE
            fragment.listView.visibility = View.VISIBLE
            // Rows drop null entries and any place whose IsOtherVendor is true. Places with
            // IsOtherVendor false or null are kept.
            val shownPlaces = placeList.filterNotNull().filterTo(ArrayList()) { pl -> pl.IsOtherVendor != true }
            val adapter = PlaceDetailAdapter(
                activity,
                R.layout.placedetail_list_item,
                shownPlaces
            )
            // Positions index into shownPlaces, the same list the adapter was built with.
            // getOrNull returns null for a position out of range instead of throwing.
            adapter.setOnItemClickListener { _, pos ->
                val place = shownPlaces.getOrNull(pos)
                // Only an explicit IsOtherVendor of false opens details. A row whose flag is null
                // is shown but does nothing on click. A place without a PlaceId is also skipped.
                place?.let { pl ->
                    if (pl.IsOtherVendor != null && pl.IsOtherVendor == false) {
                        pl.PlaceId?.let {
                            val intent = PlacesDetailScreen.createIntent(
                                placeId = it,
                                googlePlaceId = pl.GooglePlaceId,
                                googlePlaceReferenceId = pl.GooglePlaceReferenceId
                            )
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            fragment.listView.adapter = adapter
            // This replaces the default map action set up with placesNavigator. The map gets every
            // non-null place from the reply, including other-vendor ones that the list hides.
            fragment.getFragment().onMapMenuOnClick = {
                activity.startActivity(
                    PlacesScreen.createIntent(
                        places = placeList.filterIsInstance<PlaceDetailsResponse>(),
                        listMode = false
                    )
                )
            }
        }
    }

    private class PlacesErrorConsumer(
        private val activity: FragmentActivity,
        private val fragment: PlacesFragment
    ) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable?) {
            // A null throwable becomes an AppException, so the rest of the handler always has an
            // exception to work on.
            Option.of(throwable ?: AppException())
                .flatMap { exception ->
                    if (exception is DialogException) {
                        fragment.errorTextView.visibility = View.VISIBLE
                        fragment.listView.visibility = View.GONE
                        fragment.setVisibleMapMenu(false)
                        fragment.errorTextView.text = exception.message
                        Option.empty()
                    } else {
                        // Any other exception goes on to the activity's general error handler, and
                        // the list is left as it was.
                        Option.of(exception)
                    }
                }
                .flatMap(activity.generalErrorHandler())
        }
    }
}
