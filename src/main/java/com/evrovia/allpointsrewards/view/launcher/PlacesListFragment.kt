/*
 * Shows the host activity's places as a swipe-to-refresh list and caches them on that activity's
 * intent. On start it renders the "placeDetailsList" and "location" extras when present; otherwise
 * it asks the CallbackHost activity to fetch places. A fetch without a DialogException writes both
 * extras back, so later starts and the map fragment on the same activity reuse them.
 * onStartDisposable holds the current load, so onStop and a swipe refresh can cancel it. The map
 * menu item restarts the same intent with "show_map" set to true, and tapping a row opens
 * PlacesDetailScreen for that place.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import app.common.generalErrorHandler
import app.callbacks.CallbackHost
import app.share.AppException
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.view.placelist.PlaceDetailAdapter
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

class PlacesListFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var listView: RecyclerView
    private lateinit var errorTextView: TextView
    /**
     * Must be assigned in onStart before onStop or a swipe refresh reads it, because reading an
     * unset lateinit throws.
     */
    private lateinit var onStartDisposable: Disposable

    override fun onStart() {
        super.onStart()

        // The intent acts as a cache: loadPlaces stores the fetched list here, so a later start
        // with the same intent skips the fetch.
        val intent = requireActivity().intent
        val disposable =
            if (intent != null) {
                val places = intent.getParcelableArrayListExtra<PlaceDetailsResponse>(
                    "placeDetailsList"
                )
                // Only a missing extra triggers a load; a cached empty list renders as an empty
                // list without fetching.
                if (places != null) {
                    renderPlaceList(
                        requireActivity(),
                        places,
                        intent.getParcelableExtra("location")
                    )
                    // the list came with the intent, nothing has to be loaded
                    Maybe.empty<Unit>().subscribe()
                } else loadPlaces(requireActivity())
            } else loadPlaces(requireActivity())
        // Both branches yield a Disposable, so onStop can dispose it without checking which path
        // ran.
        onStartDisposable = disposable
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val hostActivity = activity
        val baseActivity = hostActivity as? AppCompatActivity
        if (baseActivity != null) {
            when {
                // The activity restarts with its own intent, which still carries any cached
                // places, so whatever reads "show_map" also sees them.
                item.itemId == R.id.action_map -> {
                    baseActivity.startActivity(
                        baseActivity.intent.putExtra(
                            "show_map",
                            true
                        )
                    )
                    return true
                }
            }
            return super.onOptionsItemSelected(item)
        }
        // Hosts that are not an AppCompatActivity get false for every item, and super is never
        // consulted.
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.places_list_fragment, parent, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(it, R.color.primary)
            )
        }
        swipeRefreshLayout.setOnRefreshListener {
            // The pending load is cancelled first so two results cannot both render; in the cached
            // case this disposes an already finished subscription.
            onStartDisposable.dispose()
            onStartDisposable = loadPlaces(requireActivity())
        }
        listView = view.findViewById(R.id.list_view)
        listView.addItemDecoration(DividerItemDecoration(activity, RecyclerView.VERTICAL))
        errorTextView = view.findViewById(R.id.error_text_view)
        // Needed for onCreateOptionsMenu to run and add the map item.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.map_menu, menu)
    }


    /**
     * The host activity must implement CallbackHost, or the cast throws. The swipe spinner
     * runs from subscribe until the result, an error or disposal.
     */
    private fun loadPlaces(activity: FragmentActivity): Disposable =
        (activity as CallbackHost).getPlacesSingle()
            .compose(maybeSideEffects(
                onSubscribed = { swipeRefreshLayout.setRefreshing(true) },
                onFinish = { swipeRefreshLayout.setRefreshing(false) }))
            .subscribe({ (placesResponse, dialogError) ->
                if (dialogError is DialogException) {
                    // A DialogException only shows its message; the previously cached extras are
                    // left as they were.
                    errorTextView.setVisibility(View.VISIBLE)
                    listView.setVisibility(View.GONE)
                    errorTextView.setText(dialogError.message)
                } else {
                    // A null Places becomes an empty list, which still renders and is cached.
                    val places = placesResponse.Places ?: arrayListOf()
                    val cityCenter = placesResponse.CityCenter
                    // With no CityCenter the location is null. For example, a CityCenter of 40.7,
                    // -74.0 becomes a Location with those coordinates and provider name "Places
                    // Search".
                    val location : Location? = cityCenter?.let {
                        Location("Places Search").apply {
                            latitude = it.Latitude
                            longitude = it.Longitude
                        }
                    }
                    // filterIsInstance keeps only non-null PlaceDetailsResponse elements before
                    // the typed copy is made.
                    renderPlaceList(activity, ArrayList<PlaceDetailsResponse>(places.filterIsInstance<PlaceDetailsResponse>()), location)
                    // The unfiltered list is cached, and renderPlaceList applies its vendor filter
                    // again each time it renders from the cache.
                    activity.intent.putParcelableArrayListExtra(
                        "placeDetailsList",
                        ArrayList(places)
                    )
                    activity.intent.putExtra("location", location)

                }
            }, { error ->
                val option = Option.of(error ?: AppException())
                // Errors go to the activity's generalErrorHandler; a null error would be replaced
                // by a new AppException first.
                val handler = activity.generalErrorHandler()
                option.toNullable()?.let(handler) ?: Option.none()
            })

    private fun renderPlaceList(activity: FragmentActivity, places: ArrayList<PlaceDetailsResponse>, userLocation: Location?) {
        // Undoes the error state that an earlier DialogException may have set.
        errorTextView.setVisibility(View.GONE)
        listView.setVisibility(View.VISIBLE)
        // One view_item_list analytics event is logged per render, whether the list came from the
        // cache or from a fetch.
        val mFirebaseAnalytics: FirebaseAnalytics =
            AllPointRewardsApplication.getInstance().firebaseAnalytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Places Category/Search List")
        mFirebaseAnalytics.logEvent("view_item_list", bundle)
        // Only entries whose IsOtherVendor equals false are shown; for example, flags false, true,
        // false leave two rows.
        val shownPlaces = places.filter { it.IsOtherVendor == false }
        val adapter = PlaceDetailAdapter(
            activity,
            R.layout.placedetail_list_item,
            ArrayList<PlaceDetailsResponse>(shownPlaces)
        )
        // The click position indexes the same filtered list the adapter holds, and the takeIf
        // re-checks vendor and placeId before opening details.
        adapter.setOnItemClickListener { view, adapterPosition ->
            shownPlaces.getOrNull(adapterPosition)
                ?.takeIf { it.IsOtherVendor == false && it.PlaceId != null }
                ?.let { placeDetailsResponse ->
                    view.context.startActivity(
                        PlacesDetailScreen.createIntent(
                            placeDetailsResponse.PlaceId!!,
                            placeDetailsResponse.GooglePlaceId,
                            placeDetailsResponse.GooglePlaceReferenceId,
                            userLocation
                        )
                    )
                }
        }
        // The new adapter replaces the previous one, together with that adapter's click listener.
        listView.setAdapter(adapter)
    }


}
