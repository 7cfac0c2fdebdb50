/*
 * Shows the places tied to a deal or reward as a list and a map, with the first place centred and
 * marked. onCreate wires the mixins and views. Each onStart resolves a location, taken from the
 * intent or else asked for through the location callback registry, posts the matching
 * PlacesService request, passes the response through OniErrorMapper, then feeds the places to
 * showPlaces, which fills the RecyclerView and sets up the map obtained through MapReadyEmitter.
 * The chain's disposable is kept in onStartDisposable and disposed in onStop, so the request runs
 * again on every start, and errors go to the general error handler, whose dismissal finishes the
 * activity.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.core.maps.DealsMapScreen
import com.evrovia.allpointsrewards.model.GetPlacesByDealIdBody
import com.evrovia.allpointsrewards.model.GetPlacesByRewardIdBody
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesService
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.placelist.PlaceDetailAdapter
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.completableSideEffects
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import com.evrovia.ontherun.R
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PlacesListScreen : AppCompatActivity(), SessionProvider, MobileIdHost, CallbackHost, ConnectivityHost {

    /**
     * The four host fields are lateinit and are set at the start of onCreate, so any mixin helper
     * called from a later callback depends on onCreate having run first.
     */
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    override lateinit var toolbarMixin: ToolbarHolder

    /**
     * Intent extras are read on each access, so every getter reflects the current intent;
     * getString applies to keys that must be present.
     */
    private val dealId: String
        get() = intent.getString("dealId")!!

    private val headerValue: String
        get() = intent.getString("headerValue")!!

    /**
     * location and searchLocation both read the "location" extra; location is forwarded to the
     * detail and map screens, while searchLocation decides whether onStart has to ask for a
     * location.
     */
    private val location: Location?
        get() = intent.getParcelableExtra("location")

    /**
     * createIntent stores this flag as a nullable Boolean, and a null value reads back as the
     * false default, which selects the deal-id request in onStart.
     */
    private val navigatedFromRewardScreen: Boolean
        get() = intent.getBooleanExtra("navigatedFromRewardScreen", false)

    private val partnerRetailerName: String
        get() = intent.getString("PartnerRetailerName")!!

    private val searchLocation: Location?
        get() = intent.getParcelableExtra("location")

    private lateinit var placesService: PlacesService
    /**
     * Assigned in onStart and disposed in onStop, so onStop relies on onStart having run first.
     */
    private lateinit var onStartDisposable: Disposable
    private var selectedPosition: Int = 0
    private lateinit var linearLayout: LinearLayout
    private lateinit var supportMapFragment: SupportMapFragment
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    /**
     * Back handling tries three levels in order: the mobile id toolbar mixin may consume the
     * press, otherwise the topmost fragment back-stack entry is popped, and only when nothing was
     * popped does the default behaviour run.
     */
    override fun onBackPressed() {
        if (!onBackPressedMobileIdToolbarMixin(this)) {
            if (!supportFragmentManager.popBackStackImmediate()) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.places_screen)
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        toolbarMixin = ToolbarHolder(this)

        onCreateToolbarMixin {
            title = getString(R.string.places)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // PlacesService is created from the application's shared Retrofit instance once per
        // activity creation.
        placesService = AllPointRewardsApplication.getInstance().oniNetwork.retrofit
                .create(PlacesService::class.java)
        supportMapFragment = supportFragmentManager.findFragmentById(R.id.support_map_fragment) as SupportMapFragment
        recyclerView = findViewById(R.id.recycler_view)
        // With no item animator, adapter updates are applied without RecyclerView's change
        // animations.
        recyclerView.itemAnimator = null
        linearLayout = findViewById(R.id.linear_layout)
        progressBar = findViewById(R.id.progress_bar)
        recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        // Returning true keeps the menu displayed after the mixin has added its items.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass gets the item first; the mobile id mixin is consulted only when the
        // superclass returns false.
        return super.onOptionsItemSelected(item) || onOptionsItemSelectedMobileIdToolbarMixin(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // A location passed in the intent skips asking; without one, askLocationMaybe supplies an
        // Option that may be empty.
        val askForLocation: Maybe<Option<Location>> =
            searchLocation?.let { Maybe.just(Option.of(it)) } ?: askLocationMaybe()
        // After the request, a null Places list becomes an empty list and null entries are
        // dropped, so showPlaces receives a list that can be empty but holds no nulls.
        onStartDisposable = askForLocation.flatMap { optionLocation ->
            val location1 = optionLocation.toNullable()
            // An empty Option leaves latitude and longitude null, and the request is still sent
            // with both null; a location of 43.65, -79.38 is sent as the strings "43.65" and
            // "-79.38".
            val latitude = location1?.latitude?.toString()
            val longitude = location1?.longitude?.toString()
            // The reward flag picks the endpoint: reward lookups send the id, latitude and
            // longitude, while deal lookups also send the partner retailer name; both go through
            // connectivityTransformer before becoming a Maybe.
            if (navigatedFromRewardScreen) {
                placesService.getPlacesByRewardId(GetPlacesByRewardIdBody(dealId, latitude, longitude))
                    .compose(connectivityTransformer(this))
                    .toMaybe()
            } else {
                placesService.getPlacesByDealId(
                    GetPlacesByDealIdBody(
                        dealId,
                        partnerRetailerName,
                        latitude,
                        longitude
                    )
                ).compose(connectivityTransformer(this)).toMaybe()
            }
        }.flatMap(OniErrorMapper)
            .flatMapCompletable { placesResponse ->
                (placesResponse.Places?.filterNotNull() ?: emptyList()).showPlaces()
            }
            .compose(completableSideEffects(
                {
                    // First lambda given to completableSideEffects: the content layout is hidden
                    // and the progress bar shown.
                    linearLayout.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                },
                {
                    // Second lambda reverses the first, restoring the content layout and hiding
                    // the progress bar.
                    linearLayout.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
                ))
            .subscribe(
                NoOpAction,
                Consumer { error: Throwable? ->
                    val errorOption = Option.of(error ?: AppException())
                    // A null error is replaced by an AppException before this point, so the
                    // handler always gets a Throwable; its onDismiss finishes the activity.
                    val errorHandler = generalErrorHandler(onDismiss = { finish() })
                    errorOption.toNullable()?.let { errorHandler(it) } ?: Option.empty<Throwable>()
                }
            )
    }

    override fun onStop() {
        super.onStop()
        // Disposing when the activity stops keeps results that arrive later from reaching the
        // views; the next onStart builds a fresh chain.
        onStartDisposable.dispose()
    }

    companion object {
        /**
         * The extra keys written here must match the getters above, including the capitalised
         * "PartnerRetailerName", and the intent is built against the application instance rather
         * than an activity.
         */
        fun createIntent(
            dealId: String,
            placeList: ArrayList<String?>? = null,
            headerValue: String? = null,
            isFromPlaceDetail: Boolean? = null,
            navigatedFromRewardScreen: Boolean? = null,
            partnerRetailerName: String? = null,
            location: Location? = null
        ): Intent {
            return Intent(AllPointRewardsApplication.getInstance(), PlacesListScreen::class.java)
                .putExtra("dealId", dealId)
                .putExtra("isFromPlaceDetail", isFromPlaceDetail)
                .putExtra("headerValue", headerValue)
                .putExtra("navigatedFromRewardScreen", navigatedFromRewardScreen)
                .putExtra("placeList", placeList)
                .putExtra("PartnerRetailerName", partnerRetailerName)
                .putExtra("location", location)
        }
    }

    /**
     * The adapter is installed as soon as this is called; the returned Completable then waits for
     * the map, configures it and completes. With an empty list the map is only cleared and
     * configured, with no camera move or marker.
     */
    private fun List<PlaceDetailsResponse>.showPlaces(): Completable {
        val placeDetailAdapter = PlaceDetailAdapter(this@PlacesListScreen, R.layout.placedetail_list_item, this)
        // Tapping a row records its position and opens PlacesDetailScreen with that row's ids and
        // the intent location; a row without a PlaceId only updates selectedPosition.
        placeDetailAdapter.setOnItemClickListener { view: View, position: Int ->
            selectedPosition = position
            val responseBean = this[position]
            val googlePlaceId = responseBean.GooglePlaceId
            val placeId = responseBean.PlaceId
            val googlePlaceReferenceId = responseBean.GooglePlaceReferenceId
            if (placeId != null) {
                val intent = PlacesDetailScreen.createIntent(placeId, googlePlaceId, googlePlaceReferenceId, location)
                view.context.startActivity(intent)
            }
        }

        recyclerView.adapter = placeDetailAdapter

        // getMapAsync is callback based; MapReadyEmitter turns that callback into this Single's
        // success value so the map setup can be chained.
        return Single.create(SingleOnSubscribe<GoogleMap> {
            supportMapFragment.getMapAsync(MapReadyEmitter(it))
        }).flatMapCompletable { placesMap ->
            Completable.create(CompletableOnSubscribe{
                // Clearing first removes markers from an earlier run, since every onStart calls
                // showPlaces again.
                placesMap.clear()
                placesMap.uiSettings.isMapToolbarEnabled = false
                placesMap.uiSettings.isZoomControlsEnabled = false
                // A tap on the map opens DealsMapScreen with a copy of the whole place list, the
                // header value and the intent location.
                placesMap.setOnMapClickListener {
                    val intent: Intent = DealsMapScreen
                        .newIntent(
                            ArrayList<PlaceDetailsResponse>(this),
                            headerValue, location
                        )
                    startActivity(intent)
                }
                val placeDetailsResponse = this.firstOrNull()
                if (placeDetailsResponse != null) {
                    // Coordinates arrive as strings, and a null or unparsable value falls back to
                    // 0.0, so Latitude "43.65" with Longitude "abc" gives LatLng(43.65, 0.0).
                    val latLng = LatLng(
                        placeDetailsResponse.Latitude?.toDoubleOrNull() ?: 0.0,
                        placeDetailsResponse.Longitude?.toDoubleOrNull() ?: 0.0
                    )
                    val builder = CameraPosition.Builder()
                    builder.target(latLng)
                    builder.zoom(18f)
                    // The camera jumps without animation to the first place at zoom level 18, and
                    // only that place gets a marker.
                    placesMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
                    val markerOptions = MarkerOptions()
                    markerOptions.position(latLng)
                    placesMap.addMarker(markerOptions)
                }

                // Completing lets the outer chain finish, and the subscriber ignores completion
                // through NoOpAction.
                it.onComplete()
            })
        }
    }

}
