/*
 * Shows nearby places for the device's current location and checks the user in at the one they
 * tap. onCreate builds a single Rx chain with these steps: confirm the location requirements, read
 * a location, fetch nearby places, fill the list, then wait for a tap and run the radius check and
 * check-in for that place. The activity passes permission and activity results to the location
 * callback helpers so the location steps can finish. The one subscription is held in a
 * CompositeDisposable that is disposed in onDestroy. Errors either close the screen, show a
 * message in the list, or go to the general error handler.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.evrovia.allpointsrewards.model.CheckInPlaceResponse
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.PlacesNearByBody
import com.evrovia.allpointsrewards.model.PlacesNearByResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.convertDistances
import com.evrovia.allpointsrewards.view.formatDollarAmount
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.dialogSideEffectsMaybe
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import app.common.generalErrorHandler
import app.option.Option
import app.option.toOption
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.getLocationMaybe
import app.callbacks.getLocationSingle
import app.callbacks.hasLocationRequirementsMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.ontherun.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit

/**
 * The three mixin fields behind the host interfaces are lateinit and set only in onCreate, so
 * reading them earlier throws UninitializedPropertyAccessException.
 */
class CheckInActivity : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {
    private lateinit var compositeDisposable: CompositeDisposable
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    lateinit var retrofit: Retrofit
    private lateinit var checkInService: CheckInService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit
        // One service instance is created here and shared by the nearby-places request, the radius
        // check and the check-in post.
        checkInService = retrofit.create(CheckInService::class.java)
        // This must exist before the subscription is added to it at the end of onCreate.
        compositeDisposable = CompositeDisposable()
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setDisplayHomeAsUpEnabled(false)
            title = getString(R.string.check_in)
        }
        // Both mixins are set before the Rx chain below is built and subscribed.
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // An empty Maybe means the location requirements were not met. It becomes an error with
        // the text "User Cancelled", and the error handler matches that exact text to leave the
        // screen.
        val placesCheckInDisposable = hasLocationRequirementsMaybe()
            .switchIfEmpty(Single.error(Exception("User Cancelled")))
            .flatMap { getLocationSingle() }
            .flatMap { location -> fetchNearbyPlaces(checkInService, location) }
            .compose(
                singleSideEffects(
                    { findViewById<ProgressBar>(R.id.loadingPlaces).visibility = View.VISIBLE },
                    { findViewById<ProgressBar>(R.id.loadingPlaces).visibility = View.GONE }
                )
            )
            .flatMap { placesNearByResponse ->
                val recyclerView = findViewById<RecyclerView>(R.id.places)
                // This runs inside the flatMap, so the list is set up only once, after places have
                // loaded.
                recyclerView.setHasFixedSize(true)
                recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))

                // A null Places list, or null entries in it, are dropped. With nothing left, only
                // the header row is shown. For example, Address1 "12 Main St" and City
                // "Springfield" give the line "12 Main St, Springfield".
                val places = placesNearByResponse.Places?.asSequence()?.filterNotNull()
                    ?.map { place ->
                        PlaceItem(
                            place.PlaceId,
                            place.PlaceName,
                            place.Address1 + ", " + place.City,
                            "${place.Distance} mi".convertDistances(),
                            place.ImageName,
                            place.FuelBrandIcon,
                            place.FuelPrice?.let { formatDollarAmount(it) },
                            place.Latitude?.toString(),
                            place.Longitude?.toString()
                        )
                    }?.toList()?.toTypedArray() ?: arrayOf()
                // The header row always comes first, and the place rows are spread after it in
                // response order.
                recyclerView.adapter = CheckInAdapter(
                    this,
                    listOf<Row>(Header(getString(R.string.choose_check_in_location)), *places)
                )
                // Each tap is flatMapped into its own radius check and check-in. take(1) with
                // firstOrError makes the outer Single succeed with the first check-in response,
                // and it errors if the click stream ends without one.
                val checkInAdapter = recyclerView.adapter as CheckInAdapter

                // Each tapped place is checked against the current location before checking in
                Observable.wrap(checkInAdapter.clicks
                    .flatMap { placeItem ->
                        getLocationMaybe().flatMap { location ->
                            getCheckIfStoreIsWithinRadius(
                                checkInService = checkInService,
                                placeId = placeItem.placeId ?: "",
                                placeLatLng = LatLng(
                                    placeItem.latitude?.toDoubleOrNull() ?: 0.0,
                                    placeItem.longitude?.toDoubleOrNull() ?: 0.0
                                ),
                                location = location
                            ).flatMap {
                                // This runs only after the radius check succeeds and uses the same
                                // location read for that tap. A null placeId is sent as "", and
                                // missing or unparsable coordinates become 0.0.
                                postCheckIn(
                                    checkInService, placeItem.placeId ?: "", location
                                )
                            }.toMaybe()
                        }.compose(dialogSideEffectsMaybe(getString(R.string.processing_with_ellipsis)))
                            .toObservable()
                    }).take(1L).firstOrError()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: CheckInPlaceResponse ->
                checkInPlaceSuccess(response, ::onBackPressed)
            }, { throwable: Throwable ->
                val exProcessing = throwable.toOption()
                // Each stage handles one kind of error and returns none to stop the chain.
                // Anything else is passed on unchanged to the next stage.
                exProcessing
                    // If cancelled leave the current screen
                    .flatMap {
                        // The match is on the exact message set by switchIfEmpty above, so
                        // changing either string breaks the cancel path.
                        if (it.message == "User Cancelled") {
                            onBackPressed()
                            Option.none()
                        } else {
                            throwable.toOption()
                        }
                    }
                    // Show the error in the list and stay on this screen
                    .flatMap { ex ->
                        if ((ex is DialogException && ex.detail == "ERR-001")) {
                            // Only a DialogException whose detail is "ERR-001" keeps the user
                            // here, with its message shown in the list area.
                            findViewById<TextView>(R.id.noPlacesMessage).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.noPlacesMessage).text = ex.message
                            Option.none()
                        } else {
                            throwable.toOption()
                        }
                    }
                    .flatMap(generalErrorHandler { onBackPressed() })
            })
        // Adding the subscription here lets onDestroy stop any pending request or click listening.
        compositeDisposable.add(placesCheckInDisposable)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated cancel item visible in the toolbar.
        menuInflater.inflate(R.menu.checkin_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending callbacks from touching this activity's views after it is
        // destroyed.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_cancel -> {
            // Cancel does the same as Back, so it leaves the screen the same way the error paths
            // do.
            onBackPressed()
            true
        }
        else -> false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is forwarded so the location helper can finish a pending settings request started
        // by the chain.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This is forwarded so a pending permission request from the location steps can resume or
        // fail.
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    private fun fetchNearbyPlaces(
        checkInService: CheckInService,
        location: Location
    ): Single<PlacesNearByResponse> {
        // The response first passes through connectivityTransformer, then through the body's
        // oniErrorSingle, so a returned body can still become an error there.
        return checkInService.placesNearBy(buildPlacesNearByBody(location))
            .compose(connectivityTransformer(this)).flatMap { placesNearBy -> placesNearBy.oniErrorSingle }
    }

    private fun buildPlacesNearByBody(location: Location): PlacesNearByBody {
        // Location.accuracy is in metres and is sent in feet. For example, 10 m times 3.28084
        // gives "32.8084".
        return PlacesNearByBody(location.latitude.toString(), location.longitude.toString(), (location.accuracy * 3.28084f).toString())
    }

    companion object {
        /**
         * The target intent is passed through RegisterActivity.withNextIntent rather than started
         * directly, so the check-in screen is reached by way of registration.
         */
        fun createIntent(): Intent = RegisterActivity.withNextIntent(
            Intent(AllPointRewardsApplication.instance, CheckInActivity::class.java)
        )
    }
}
