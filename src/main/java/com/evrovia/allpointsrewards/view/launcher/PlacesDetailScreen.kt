/*
 * Shows the details of one place. Each time the activity starts, it fetches the place from the
 * server using the ids in its launching intent and renders the result as one flat list of rows,
 * toolbar share and favorite actions, and an optional check-in button. Every successful fetch goes
 * through renderPlaceDetails, which rebuilds all rows, reconfigures the toolbar mixins, sends view
 * analytics once per distinct place and decides whether check-in is shown. A check-in tap chains
 * the login, location, radius check and check-in post in that order. Lifecycle, menu and result
 * callbacks are forwarded to mixin extension functions, which read the mixin fields assigned in
 * onCreate.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.CallbackManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isCheckInEnabled
import com.evrovia.allpointsrewards.core.config.isCompactSettingsEnabled
import com.evrovia.allpointsrewards.core.maps.DealsMapScreen
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.GetPlaceDetailsBody
import com.evrovia.allpointsrewards.model.PlaceDetailCategories
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesService
import com.evrovia.allpointsrewards.model.SetAttributesResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.getIconForCategory
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.checkInScreen.checkInPlaceSuccess
import com.evrovia.allpointsrewards.view.checkInScreen.getCheckIfStoreIsWithinRadius
import com.evrovia.allpointsrewards.view.checkInScreen.postCheckIn
import app.common.NoOpAction
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.dialogSideEffectsMaybe
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationRequiredMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.config.ServiceConfig
import app.share.AppException
import app.share.dialog.ShareItDialog
import app.option.Option
import app.option.toNullable
import app.unit.unitIf
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * The overridden mixin properties exist so that the interface extension functions called from the
 * lifecycle and menu callbacks can reach their state. All of them are assigned in onCreate, before
 * any of those callbacks can run.
 */
class PlacesDetailScreen :
    BaseActivity(),
    SessionProvider,
    ScreenProvider,
    PlacesListComponentProvider,
    MobileIdHost,
    PlacesMapComponentProvider,
    CallbackHost,
    ConnectivityHost {

    companion object {
        /**
         * The extra keys must match the ones read in createPlaceDetailsSingle and
         * buildCategoryItems. The reference id key starts with a capital G in both places, so
         * renaming it in only one place silently loses the id. Omitted optional ids are stored as
         * null extras.
         */
        fun createIntent(
            placeId: String,
            googlePlaceId: String? = null,
            googlePlaceReferenceId: String? = null,
            location: Location? = null
        ): Intent =
            Intent(AllPointRewardsApplication.instance, PlacesDetailScreen::class.java)
                .putExtra("placeId", placeId)
                .putExtra("googlePlaceId", googlePlaceId)
                .putExtra("GooglePlaceReferenceId", googlePlaceReferenceId)
                .putExtra("location", location)
    }

    override lateinit var loginIdMixin: LoginState
    override lateinit var favoriteToolbarMixin: FavoriteMenuPresenter
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Assigned on every onStart and disposed on every onStop, so at most one start-driven fetch is
     * live, and a response that arrives after the screen stops is never rendered.
     */
    private lateinit var onStartDisposable: Disposable
    lateinit var retrofit: Retrofit
    private lateinit var checkInService: CheckInService

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var btnCheckin: Button
    
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var shareToolbarMixin: ActivityCallbackHolder
    
    /**
     * Membership depends on the equality of PlaceDetailsResponse. The set lives only as long as
     * this activity instance, so a newly created instance starts empty and tracks the place again.
     */
    private val seenPlaces = mutableSetOf<PlaceDetailsResponse>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.place_detail_activity)
        
        toolbarMixin = ToolbarHolder(this)
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        shareToolbarMixin = ActivityCallbackHolder(this)
        loginIdMixin = LoginState(this)
        favoriteToolbarMixin = FavoriteMenuPresenter(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        // This manager is handed to ShareItDialog in renderPlaceDetails and is fed activity
        // results in onActivityResult, so both uses share one instance.
        facebookCallbackManager = CallbackManager.Factory.create()

        onCreateToolbarMixin()

        toolbar
            .setNavigationOnClickListener { onBackPressed() }

        // The Retrofit instance comes from the application's shared network object. checkInService
        // is created once here, while PlacesService is created again on every fetch.
        retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit
        checkInService = retrofit.create(CheckInService::class.java)
        
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        // A pull to refresh runs the same fetch as onStart. singleSideEffects turns the spinner on
        // when the request starts and off when it ends.
        swipeRefreshLayout.setOnRefreshListener { subscribePlaceDetails() }
        recyclerView = findViewById(R.id.recycler_view)
        // With no item animator, resubmitting the whole list after each fetch does not animate
        // every changed row.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        btnCheckin = findViewById(R.id.btnCheckin)
    }
    
    override fun onResume() {
        super.onResume()
        onResumeMobileIdToolbarMixin()
        
    }
    
    override fun onPause() {
        super.onPause()
        onPauseMobileIdToolbarMixin()
        
    }
    
    override fun onStart() {
        super.onStart()
        // The fetch runs on every start rather than once in onCreate, so returning to this screen
        // from another activity reloads the place.
        onStartDisposable = subscribePlaceDetails()
    }
    
    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }
    
    /**
     * Every result is offered to all three handlers in turn: the Facebook share callbacks first,
     * then the login mixin, then the location mixin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        this.onActivityResultLoginIdMixin(requestCode, resultCode, data)
        this.onActivityResultLocation(requestCode, resultCode, data)
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        this.onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }
    
    /**
     * Returning true keeps the menu shown. The call order sets the order in which the three mixins
     * add their items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        onCreateOptionsMenuShareToolbarMixin(menu)
        onCreateOptionsMenuFavoriteToolbarMixin(menu)
        return true
    }
    
    /**
     * The or chain stops at the first mixin that returns true, so only one mixin consumes a tap,
     * and super sees the item only when none of them claims it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onOptionsItemSelectedMobileIdToolbarMixin(item) ||
        onOptionsItemSelectedShareToolbarMixin(item) ||
        onOptionsItemSelectedFavoriteToolbarMixin(item) ||
        super.onOptionsItemSelected(item)
    
    override fun onBackPressed() {
        // The mobile ID dialog gets the first chance to consume back, then the fragment back stack; only
        // if neither does is the activity's default back used.
        if (!onBackPressedMobileIdToolbarMixin(this) && !supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    /**
     * Both onStart and the refresh listener use this path. The spinner tracks the request, a
     * success re-renders the screen, and an error goes to generalErrorHandler with finish as its
     * callback.
     */
    private fun subscribePlaceDetails(): Disposable =
        createPlaceDetailsSingle()
            .compose(singleSideEffects({ swipeRefreshLayout.isRefreshing = true }, { swipeRefreshLayout.isRefreshing = false }))
            .subscribe(
                { response ->
                    val layoutManager = recyclerView.layoutManager
                    // The layout manager's state is saved before the adapter gets its new items
                    // and restored afterwards, so a refresh keeps the current scroll position
                    // instead of jumping back to the top.
                    val state = layoutManager?.onSaveInstanceState()
                    renderPlaceDetails(response)
                    layoutManager?.onRestoreInstanceState(state)
                },
                { error ->
                    val wrappedError = Option.of(error ?: AppException())
                    val handler = generalErrorHandler { finish() }
                    wrappedError.toNullable()?.let(handler) ?: Option.empty<Throwable>()
                }
            )

    /**
     * The three ids are read from the intent on every call, so a refresh repeats the same request.
     * connectivityTransformer wraps the call, and each response is then flat-mapped through its
     * oniErrorSingle, whose Single becomes the result.
     */
    private fun createPlaceDetailsSingle(): Single<PlaceDetailsResponse> {
        val service = retrofit.create(PlacesService::class.java)
        val placeId = intent.getString("placeId")
        val googlePlaceId = intent.getString("googlePlaceId")
        val googlePlaceReferenceId = intent.getString("GooglePlaceReferenceId")

        return service
            .getPlaceDetails(GetPlaceDetailsBody(placeId, googlePlaceId, googlePlaceReferenceId))
            .compose(connectivityTransformer(this))
            .flatMap { it.oniErrorSingle }
    }

    /**
     * This runs on every successful fetch, refreshes included, so each step replaces earlier
     * state: the toolbar configs are reset, the whole row list is resubmitted, and the check-in
     * listener and visibility are set again.
     */
    private fun renderPlaceDetails(place: PlaceDetailsResponse) {
        viewTracker(place)

        setConfigShareToolbarMixin(wrapShareObservable {
            ShareItDialog(
                activity = this,
                imageUrl = place.ImageName,
                shareMessage = listOf(place.City, place.State).filterNotNull().filterNot { it.isBlank() }.joinToString(),
                shareTitle = place.PlaceName,
                dealType = 3,
                callbackManager = facebookCallbackManager,
                shareType = getString(R.string.place),
                messageTitle = place.PlaceId,
                messageLink = null
            ).show()
        })

        // A null IsFavorite is treated as not favorite.
        val isFavorite = place.IsFavorite ?: false
        // Two request factories are built, one that marks the place as a favorite and one that
        // unmarks it. Missing ids are sent as empty strings.
        setConfigFavoriteToolbarMixin(createConfig(
            isFavorite = isFavorite,
            isFavoriteObservable = createSetPlaceAttributes(
                place.PlaceId ?: "",
                place.GooglePlaceId ?: "",
                place.GooglePlaceReferenceId ?: "",
                favorite = true
            ),
            isNotFavoriteObservable = createSetPlaceAttributes(
                place.PlaceId ?: "",
                place.GooglePlaceId ?: "",
                place.GooglePlaceReferenceId ?: "",
                favorite = false
            )
        ))

        // Both branches produce the same sections in the same order, except that compact settings
        // leaves out the feedback row.
        val sections = if (isCompactSettingsEnabled) {
            listOf(
                buildPlaceItems(place),
                buildMapItems(place),
                buildDirectionsItems(place),
                buildCategoryItems(place)
            )
        } else {
            listOf(
                buildPlaceItems(place),
                buildMapItems(place),
                buildDirectionsItems(place),
                buildCategoryItems(place),
                buildFeedbackItems(place)
            )
        }
        // Sections are flattened into one list, so an empty section, such as the map when
        // coordinates are missing, simply contributes no rows.
        universalListAdapter.submitItems(sections.flatten())

        // Check-in is shown only when enabled globally and for the place, and the place has coordinates
        val (displayCheckIn, checkInListener) = unitIf(isCheckInEnabled)
            ?.let { place.CheckinEnabled?.let { unitIf(it) } }
            ?.let { place.Latitude?.toDoubleOrNull() }
            ?.let { lat -> place.Longitude?.toDoubleOrNull()?.let { lng -> LatLng(lat, lng) } }
            ?.let { checkinLatLng ->
                View.VISIBLE to View.OnClickListener {
                    loginIdSingle
                        .flatMapMaybe { data ->
                            data.toNullable()?.let { askLocationRequiredMaybe() } ?: Maybe.empty()
                        }
                        .flatMap { coords ->
                            getCheckIfStoreIsWithinRadius(
                                    checkInService,
                                    place.PlaceId ?: "",
                                    LatLng(checkinLatLng.latitude, checkinLatLng.longitude),
                                    coords
                                )
                                .flatMap {
                                    // The check-in is posted only after the radius check succeeds.
                                    // If the radius check errors, the post is skipped and the
                                    // error subscriber runs.
                                    postCheckIn(
                                        checkInService,
                                        place.PlaceId ?: "",
                                        coords
                                    )
                                }
                                .toMaybe()
                        }
                        .compose(dialogSideEffectsMaybe(getString(R.string.processing_with_ellipsis)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // renderPlaceDetails never sets isEnabled back to true, so after
                                // one successful check-in the button stays disabled for the life
                                // of this activity instance, even across refreshes.
                                btnCheckin.isEnabled = false
                                checkInPlaceSuccess(it, NoOpAction)
                            },
                            { error ->
                                val wrappedError = Option.of(error ?: AppException())
                                // Unlike the fetch error path, no finish callback is passed here.
                                val handler = generalErrorHandler()
                                wrappedError.toNullable()?.let(handler) ?: Option.empty<Throwable>()
                            }
                        )
                }
            }
            ?: View.GONE to null
        btnCheckin.setOnClickListener(checkInListener)
        btnCheckin.visibility = displayCheckIn
    }

    private fun buildPlaceItems(response: PlaceDetailsResponse): List<PlaceDetailsRow> =
        listOf(PlaceDetailsRow(response))

    /**
     * Both coordinates must parse as doubles. For example, "33.1" and "-96.8" give one map row,
     * while any null or unparsable value gives none. A tap opens DealsMapScreen with this place as
     * the only entry of dealArrayList.
     */
    private fun buildMapItems(place: PlaceDetailsResponse): List<MapRow> {
        val lat = place.Latitude?.toDoubleOrNull()
        val lng = place.Longitude?.toDoubleOrNull()
        if (lat == null || lng == null) return emptyList()
        val latLng = LatLng(lat, lng)
        val markers = listOf(MarkerOptions().position(latLng))
        return listOf(MapRow(latLng, 15f, markers) {
            Intent(AllPointRewardsApplication.instance, DealsMapScreen::class.java)
                .putExtra("ActivityName", DealsMapScreen::class.java)
                .putExtra("headerValue", place.PlaceName)
                .putExtra("placeId", place.PlaceId)
                .putParcelableArrayListExtra("dealArrayList", arrayListOf(place))
                .let { intent -> startActivity(intent) }
        })
    }

    /**
     * The directions row is always present. Its destination is built from the raw Latitude and
     * Longitude strings without parsing them, and it is opened by whichever app handles
     * ACTION_VIEW.
     */
    private fun buildDirectionsItems(place: PlaceDetailsResponse): List<ItemRow> = listOf(
        ItemRow(
            icon = R.drawable.ic_directions,
            iconTint = R.color.dark_icon,
            title = getString(R.string.directions),
            detail = ""
        ) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${place.Latitude},${place.Longitude}")
                )
            )
        }
    )

    /**
     * The place id is parsed to an Int, and a non-numeric id becomes null. The feedback intent is
     * not started directly: it is passed to RegisterActivity.withNextIntent, and the intent that
     * call returns is started instead.
     */
    private fun buildFeedbackItems(place: PlaceDetailsResponse): List<ItemRow> = listOf(
        ItemRow(
            icon = R.drawable.ic_feedback,
            iconTint = R.color.dark_icon,
            title = getString(R.string.feedback),
            detail = ""
        ) {
            val registerIntent = FeedbackType.Place.createIntent(
                place.PlaceId?.toIntOrNull(),
                place.PlaceName
            )
            val intent = RegisterActivity.withNextIntent(registerIntent)
            startActivity(intent)
        }
    )

    /**
     * Categories are picked by GroupId, ignoring case, and emitted in three fixed groups.
     * Categories whose GroupId matches none of the listed ids are dropped, and a null category
     * list yields no rows.
     */
    private fun buildCategoryItems(response: PlaceDetailsResponse): List<ItemRow> {
        val categories = response.PlaceDetailCategories?.toList() ?: emptyList()

        fun List<PlaceDetailCategories>.findGroupIds(groupIds: List<String>) =
            filter { item ->
                groupIds.any { id -> item.GroupId.equals(
                    id,
                    ignoreCase = true
                ) }
            }

        // The name is lowercased before the icon lookup. A lookup result of 0, or a null name,
        // falls back to the store icon.
        fun PlaceDetailCategories.iconFor(name: String?): Int =
            name?.toLowerCase()?.let(::getIconForCategory)?.takeIf { it != 0 } ?: R.drawable.ic_store

        // Rows in this group do nothing when tapped.
        val column1 = categories.findGroupIds(listOf("99999904")).map { item ->
            ItemRow(
                icon = item.iconFor(item.Name),
                iconTint = R.color.dark_icon,
                title = item.Name.orEmpty(),
                detail = ""
            ) {
            }
        }

        // Entries whose Information equals SubmitFeedback, ignoring case, are dropped from this
        // group before rows are built.
        val column3 = categories.findGroupIds(listOf("99999900", "99999901"))
            .filter { it.Information?.toUpperCase() != "SubmitFeedback".toUpperCase() }
            .map { item ->
                ItemRow(
                    icon = item.iconFor(item.Name),
                    iconTint = R.color.dark_icon,
                    title = item.Name.orEmpty(),
                    detail = ""
                ) {
                    // Information is compared in upper case, so "getdealsbyplaceid" also matches.
                    // Any other value, or a null PlaceId, gives a null intent and the tap does
                    // nothing. The location extra from this screen's own launching intent is
                    // passed along and may be null.
                    val intent = when (item.Information?.toUpperCase()) {
                        "GetDealsByPlaceID".toUpperCase() -> response.PlaceId?.let { id ->
                            PlacesDealScreen.createIntent(
                                id,
                                response.PlaceName,
                                getIntent().getParcelableExtra<Location>("location")
                            )
                        }
                        "GetRewardListByPlaceId".toUpperCase() -> response.PlaceId?.let { id ->
                            MyRewardsScreen.newIntent(
                                id,
                                response.PlaceName,
                                getIntent().getParcelableExtra<Location>("location")
                            )
                        }
                        else -> null
                    }
                    intent?.let(::startActivity)
                }
            }

        // Information is opened as a URL in WebViewActivity. A null Information makes the tap do
        // nothing.
        val column4 = categories.findGroupIds(listOf("99999902")).map { item ->
            ItemRow(
                icon = item.iconFor(item.Name),
                iconTint = R.color.dark_icon,
                title = item.Name.orEmpty(),
                detail = ""
            ) {
                item.Information?.let { url ->
                    startActivity(
                        WebViewActivity.createUrlIntent(
                            url = url,
                            title = item.Name
                        )
                    )
                }
            }
        }

        // The groups are concatenated in this fixed order, whatever order the categories arrived
        // in.
        return listOf(column1, column3, column4).flatten()
    }

    // Tracks each distinct place only once
    private fun viewTracker(place: PlaceDetailsResponse) {
        // The check uses the equality of PlaceDetailsResponse, so a refreshed response that
        // compares equal sends no new events.
        if (!seenPlaces.contains(place)) {
            MixpanelEvent.PlaceViewed.send(mapOf(
                "Place ID" to place.PlaceId,
                "Place Name" to place.PlaceName,
                "Place Address" to place.Address1,
                "Place City" to place.City,
                "Place State" to place.State,
                "Place Phone Number" to place.Phone,
                "Is A Favorite" to place.IsFavorite
            ))
            // The location parameter joins the address parts with commas. For example, "1 Main
            // St", "Austin" and "TX" give "1 Main St, Austin, TX".
            AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, place.PlaceId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, place.PlaceName)
                putString(FirebaseAnalytics.Param.LOCATION, "${place.Address1}, ${place.City}, ${place.State}")
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "place")
            })
            // The place is recorded only after both the Mixpanel and the Firebase events have been
            // sent.
            seenPlaces.add(place)
        }
    }

    /**
     * This returns a function that the favorite mixin calls with a LoginId. The LoginId argument
     * is not used in the request. The body is a JSON PlacesRequest whose IsFavorite is the string
     * "true" or "false". The parsed response is discarded through Observable.empty, so success
     * completes with no items, while any error becomes a single item holding error.toString().
     */
    private fun createSetPlaceAttributes(
        placeId: String,
        googlePlaceId: String,
        googlePlaceReferenceId: String,
        favorite: Boolean
    ): (LoginId) -> Observable<String> = { _ ->
        val updateUrl = Uri.parse("${ServiceConfig.baseUrl}ComponentsService.svc/SetMemberPlaceAttributes")
        val body = PlacesRequest(
            PlaceId = placeId,
            GooglePlaceId = googlePlaceId,
            GooglePlaceReferenceId = googlePlaceReferenceId,
            IsFavorite = favorite.toString()
        ).toJson().toRequestBody("application/json; charset=utf-8".toMediaType())
        
        postRequest(updateUrl, body)
            .map { gsonInstance.fromJson(it, SetAttributesResponse::class.java) }
            .toObservable()
            .flatMap { Observable.empty<String>() }
            .onErrorResumeNext(Function { error -> Observable.just(error.toString()) })
    }

}
