/*
 * Shows the screen after a pump transaction ends: a list built from the transaction info plus the
 * deals at the nearest store, with the user's favorite deals marked. onCreate reads the extras
 * written by createIntent and shows the list without deals at once. It then builds one Single that
 * picks a location, finds one nearby place, loads that place's deals while fetching favorites in
 * parallel, and swaps in a new adapter on the main thread. The subscription is kept in disposable
 * and cancelled in onDestroy. Permission and activity results are forwarded to the location
 * helpers so a pending device-location request can finish.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import app.share.AppException
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.config.UnitConverter
import app.listing.Listing
import app.option.Option
import app.option.toNullable
import app.option.toSome
import app.common.generalErrorHandler

import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.FavoriteDealsResponse
import com.evrovia.allpointsrewards.model.GetFavoriteDealsBody
import com.evrovia.allpointsrewards.model.v2Service.LatLng
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.model.v2Service.DealCategory
import com.evrovia.allpointsrewards.model.v2Service.Place
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.PostFavoriteForOfferIntentService
import com.evrovia.ontherun.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.activity_transaction_complete.*

class PumpTransactionCompleteActivity : BaseActivity(), CallbackHost, ConnectivityHost {
    // Both mixins are required by the host interfaces and are created at the start of onCreate,
    // before any location or connectivity call uses them.
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState

    // Passed to every adapter instance; it turns the Int deal id into a string and enqueues the
    // change through the intent service with this activity as context.
    private val favoriteToggler = { dealId: Int, makeFavorite: Boolean ->
        PostFavoriteForOfferIntentService.enqueueSetFavorite(this, dealId.toString(), makeFavorite)
    }

    private lateinit var v2Service: V2Service
    private lateinit var dealFavorites: DealFavoritesService
    // Holds the whole deal-loading chain so onDestroy can cancel it.
    lateinit var disposable: Disposable


    companion object {

        /**
         * The extra keys and types must match what onCreate reads; categories are stored as an
         * array because onCreate reads them with getStringArrayExtra.
         */
        fun createIntent(
            dealCategories: List<String>,
            transactionInfo: CancelCardTransaction,
            storeLatitude: Double,
            storeLongitude: Double
        ): Intent {
            return Intent(AllPointRewardsApplication.instance, PumpTransactionCompleteActivity::class.java)
                    .putExtra("transactionInfo", transactionInfo)
                    .putExtra("extraDealCategoryId", dealCategories.toTypedArray())
                    .putExtra("extraStoreLatitude", storeLatitude)
                    .putExtra("extraStoreLongitude", storeLongitude)
        }
    }

    // Requests favorites with a default body; the connectivity transformer applies the activity's
    // connectivity handling to the call.
    private fun fetchFavoriteDeals(): Single<FavoriteDealsResponse> =
        dealFavorites
            .getFavoriteDeals(GetFavoriteDealsBody()).compose(connectivityTransformer(this))

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, the location helper would never learn the outcome of a settings or
        // resolution screen it launched.
        onActivityResultLocation(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_complete)

        // Created before the Single chain is built, because storeOrDeviceLocation and
        // connectivityTransformer rely on this host.
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // Places and deals come from one Retrofit network, while favorites come from the other.
        v2Service = AllPointRewardsApplication.instance
                .ziplineNetwork
                .retrofit
                .create(V2Service::class.java)

        dealFavorites = AllPointRewardsApplication.instance
            .oniNetwork
            .retrofit
            .create(DealFavoritesService::class.java)

        toolbar.title = ""
        setSupportActionBar(toolbar)

        // The double-bang means the category extra must be present; createIntent always adds it.
        val dealTypes          = intent.getStringArrayExtra("extraDealCategoryId")!!.toList()
        // NaN is the default for missing coordinates; NaN fails the range check in
        // storeOrDeviceLocation, so the device location is used instead.
        val storeLatitude       = intent.getDoubleExtra("extraStoreLatitude", Double.NaN)
        val storeLongitude      = intent.getDoubleExtra("extraStoreLongitude", Double.NaN)
        val transactionInfo    = intent.getParcelableExtra<CancelCardTransaction>("transactionInfo")

        // An empty deal array lets the transaction details show while the deals load.
        dealsList.adapter = PumpTransactionAdapter(this, transactionInfo, arrayOf(), favoriteToggler)

        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        // With no location, the chain emits no deals and an empty favorites response, so the list
        // is still rebuilt. When the result arrives, a deal is marked favorite if any favorite's
        // DealId parses to its id. For example, DealId "42" matches id 42, and a null Deals list
        // marks no deal.
        disposable = storeOrDeviceLocation(storeLatitude, storeLongitude)
            .flatMap { location ->
                location.toNullable()?.let {
                    // zip waits for both requests; an error from either one sends the whole chain
                    // to the error callback.
                    Single.zip(loadDealsNearby(it, Listing(dealTypes.mapNotNull {
                        DealCategory.valueOf(it)
                    })),
                        fetchFavoriteDeals(),
                        BiFunction<List<Deal>, FavoriteDealsResponse, Pair<List<Deal>, FavoriteDealsResponse>> { deals, favoriteDeals -> deals to favoriteDeals })
                }
                    ?: Single.just(emptyList<Deal>() to FavoriteDealsResponse(emptyList(), null, null))
            }
            .compose(singleSideEffects(
                onSubscribed = {
                    dealsLoading.visibility = View.VISIBLE
                },
                onFinish = {
                    dealsLoading.animate()
                        .setDuration(shortAnimTime.toLong())
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            // Setting GONE after the fade means the spinner no longer takes layout
                            // space.
                            override fun onAnimationEnd(animation: Animator) {
                                dealsLoading.visibility = View.GONE
                            }
                        })
                })
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (deals, favoritedDeals) ->
                    dealsList.adapter = PumpTransactionAdapter(
                        this@PumpTransactionCompleteActivity,
                        transactionInfo,
                        deals
                            .map { it.copy(isFavorite = favoritedDeals.Deals?.any { offer -> offer?.DealId?.toIntOrNull() == it.id } ?: false) }
                            .toTypedArray(),
                        favoriteToggler)
                },
                {
                    // A null throwable is replaced with an AppException before it reaches the
                    // general error handler.
                    val error = Option.of(it ?: AppException())

                    val errorHandler = generalErrorHandler()
                    error.toNullable()?.let(errorHandler) ?: Option.empty<Throwable>()
                })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.transaction_complete_menu, menu)
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running so no callback touches views after the activity is
        // destroyed.
        disposable.dispose()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done -> {
                // The Done item leaves the screen the same way as the back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(code, permissions, grantResults)
        // Lets the location helper go on with or give up on a permission request it started.
        onRequestPermissionsResultLocation(code, permissions, grantResults)
    }

    // Uses the store's coordinates when they are valid, otherwise asks for the device location.
    private fun storeOrDeviceLocation(latitude: Double, longitude: Double): Single<Option<Location>> =
            with(latitude) {
                // The store coordinates are used only if both are in range and nonzero. For
                // example, 43.65 and -79.38 are used directly, while 0.0 or NaN for either value
                // falls back to the device location.
                if (this in -90.0..90.0 && latitude != 0.0 &&
                        longitude in -180.0..180.0 && longitude != 0.0) {

                    // Only latitude and longitude are set, so accuracy stays 0 and the place
                    // search radius is just storeRadius.
                    Single.just(Location("Zipline").apply {
                        this.latitude = latitude
                        this.longitude = longitude
                    }.toSome())
                } else {
                    askLocationMaybe().toSingle()
                }
            }

    private fun loadDealsNearby(location: Location, dealCategories: Listing<DealCategory>): Single<List<Deal>> =
        fetchNearbyPlaces(location).flatMap {
            // Only the first place is used; if no places are found, the result is an empty deal
            // list and no deals request is made.
            it.firstOrNull()?.let { loadDeals(it, dealCategories) } ?: Single.just(emptyList())
        }

    // The search radius is the location's accuracy plus storeRadius miles in meters. For example,
    // an accuracy of 20 m with a storeRadius of 1 gives about 1629 m. The retailer string resource
    // must parse as an Int, otherwise toInt throws.
    private fun fetchNearbyPlaces(location: Location): Single<List<Place>> =
        v2Service.getPlaces(
            retailerId  = getString(R.string.app_retailer_value).toInt(),
            location    = LatLng(location.latitude, location.longitude),
            accuracy    = location.accuracy + UnitConverter.milesToMeters(storeRadius.toDouble()),
            limit       = 1)
            .compose(connectivityTransformer(this))

    // Deals are requested for the chosen place's id, sent as a string, and filtered by the given
    // categories.
    private fun loadDeals(place: Place, dealCategories: Listing<DealCategory>): Single<List<Deal>> =
        v2Service.getDeals(
            retailerId      = getString(R.string.app_retailer_value).toInt(),
            placeId         = place.id.toString(),
            dealCategories  = dealCategories)
            .compose(connectivityTransformer(this))
}
