/*
 * Fetches the user's favorite places from the place-search endpoint and lists them with
 * pull-to-refresh; tapping an entry that has a place id opens its detail screen. Loads start in
 * onStart and on each pull, and all go through the one disposable field, so only the newest load
 * runs; onStop cancels it. A DialogException replaces the list with its message, and any other
 * failure goes to the activity's general error handler. The views are bound in onCreateView, which
 * Android runs before onStart, so loadPlaces can use them.
 */
package com.evrovia.allpointsrewards.view.places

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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.placelist.PlaceDetailAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.gson
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.launcher.FragmentHolder
import com.evrovia.allpointsrewards.view.launcher.MapMenuHolder
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesScreen
import com.evrovia.allpointsrewards.view.launcher.onCreateOptionsMenuMapMenuMixin
import com.evrovia.allpointsrewards.view.launcher.onOptionsItemSelectedMapMenuMixin
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.config.ServiceConfig
import app.option.Option
import app.share.AppException
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Through FragmentHolder, getFragment hands the host the navigator, whose onMapMenuOnClick decides
 * what the map menu item opens.
 */
class FavoritePlacesFragment : Fragment(), FragmentHolder {

    /**
     * These are set in onCreateView. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var errorTextView: TextView
    /**
     * The lambda given here opens PlacesScreen for favorites in list mode and passes no places.
     * Each successful load replaces onMapMenuOnClick on this same object.
     */
    private val navigator = MapMenuHolder {
        startActivity(PlacesScreen.createIntent(cityText = "MyFavoritePlaces", favoritesOnly = true, listMode = true))
    }

    /**
     * Posts the same JSON request every time, with only cityText set, and emits the parsed
     * PlacesResponse or fails.
     */
    private fun fetchPlaces(): Single<PlacesResponse> {
        val url = Uri.parse(ServiceConfig.SearchPlacesEndpoint.searchPlacesUrl)
        val requestHolder = PlacesRequest(cityText = "MyFavoritePlaces")
        // The request object goes through toJson and is sent as a UTF-8 JSON body.
        val body = toJson(requestHolder).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull());
        // The body is parsed with gsonInstance, then oniErrorSingle turns an error carried in the
        // response into a failed stream.
        return postRequest(url, body)
                .map { gson.fromJson(it, PlacesResponse::class.java) }
                .flatMap { it.oniErrorSingle }
    }

    /**
     * Holds the load in flight, or the last one. It is null before the first load, and both
     * loadPlaces and onStop dispose it.
     */
    private var disposable: Disposable? = null

    private fun loadPlaces() {
        // Disposing first means only the latest request updates the views. This matters because
        // both onStart and the swipe-to-refresh listener call this method.
        disposable?.dispose()
        // The refresh indicator is on from subscribe until the stream succeeds, fails or is
        // disposed.
        disposable = fetchPlaces().compose(singleSideEffects(
                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                onFinish = { swipeRefreshLayout.isRefreshing = false }
        ))
                .subscribe({
                    val placesResponse = it
                    // places is kept unfiltered. The list below drops other-vendor entries, but
                    // the map handler gets every non-null entry.
                    val places = placesResponse.Places
                    // Showing the list again undoes an earlier DialogException, which had hidden
                    // it behind the error text.
                    errorTextView.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                       // A null places list gives an empty list. Only entries whose isOtherVendor
                       // is exactly false are kept, so entries where it is null are left out as
                       // well.
                       val dataset = places?.filterNotNull()?.filter {
                        it.IsOtherVendor == false
                    } ?: emptyList()
                    // A new adapter is built for every load and replaces the previous one.
                    val adapter = PlaceDetailAdapter(requireActivity(),
                            R.layout.placedetail_list_item,
                            dataset)
                    // position indexes dataset, and getOrNull gives null past its end, so such a
                    // click does nothing. For example, with three places, position 3 is ignored.
                    adapter.setOnItemClickListener { v, position ->
                        dataset.getOrNull(position)?.let {
                            if (it.IsOtherVendor == false) {
                                // Items without a placeId do nothing when clicked.
                                it.PlaceId?.let { placeId ->
                                    val detailIntent = PlacesDetailScreen
                                        .createIntent(placeId, it.GooglePlaceId, it.GooglePlaceReferenceId)
                                    v.context.startActivity(detailIntent)
                                }
                            }
                        }
                    }
                    listView.adapter = adapter
                    // This is rebound on every successful load so the map screen gets the most
                    // recent places. Until the first success, the navigator's default opens the
                    // favorites list with no places.
                    this.getFragment().onMapMenuOnClick = {
                        requireActivity().startActivity(PlacesScreen.createIntent(
                                places = places?.filterIsInstance<PlaceDetailsResponse>(),
                                cityText = "MyFavoritePlaces",
                                favoritesOnly = true,
                                listMode = false))
                    }
                }, {
                    // A null throwable is replaced with AppException, so the handlers below always
                    // get a value.
                    Option.some(it ?: AppException())
                            .flatMap {
                                when {
                                    // A DialogException is shown inline in the error text and
                                    // returns empty, which keeps it from also reaching
                                    // generalErrorHandler. Every other error goes to that handler.
                                    it is DialogException -> {
                                        // The list stays hidden until a later load succeeds.
                                        errorTextView.visibility = View.VISIBLE
                                        listView.visibility = View.GONE
                                        // The text is the exception's own message, so its wording
                                        // depends on where the exception was created.
                                        errorTextView.text = it.message
                                        Option.empty()
                                    }
                                    else -> Option.some(it)
                                }
                            }.flatMap { requireActivity().generalErrorHandler()(it) }
                })
    }

    override fun onStart() {
        super.onStart()
        loadPlaces()
    }

    override fun onStop() {
        super.onStop()
        // The request is dropped whenever the fragment stops. onStart loads again, so the list is
        // refetched each time the fragment returns to the foreground.
        disposable?.dispose()
    }

    /**
     * This always returns the same navigator, so the click handler set by loadPlaces stays in
     * effect.
     */
    override fun getFragment() = navigator

    override fun
            onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it, because the container adds the returned
        // view itself.
        val view = inflater.inflate(R.layout.places_screen_withoutmap, container, false) as ViewGroup
        listView = view.findViewById(R.id.list_view)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // The refresh spinner uses the app's primary colour.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.primary))
        // A pull while a load is running disposes that load and starts a new one.
        swipeRefreshLayout.setOnRefreshListener {
           loadPlaces()
        }
        errorTextView = view.findViewById(R.id.error_text_view)
        // This is needed for onCreateOptionsMenu to be called, which adds the map menu.
        setHasOptionsMenu(true)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The map mixin gets the item first. Only items it does not handle reach super.
        if (!onOptionsItemSelectedMapMenuMixin(item)) {
            super.onOptionsItemSelected(item)
        }
        // This always returns true, so every menu item counts as consumed, even one that neither
        // handler took.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // super runs first, then the mixin builds the map item using the activity, which
        // requireActivity expects to be attached.
        onCreateOptionsMenuMapMenuMixin(requireActivity(), menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
