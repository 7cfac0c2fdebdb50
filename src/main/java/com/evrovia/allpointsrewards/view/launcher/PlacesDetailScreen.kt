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
import com.evrovia.allpointsrewards.core.config.isPlaceFeedbackHidden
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
import com.evrovia.allpointsrewards.view.httpPostUriSingle
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileId
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInUtils
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.dialogSideEffectsMaybe
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import app.common.core.errors.generalErrorHandler
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.common.core.platform.location.askLocationRequiredMaybe
import app.common.core.platform.location.onActivityResultLocation
import app.common.core.platform.location.onRequestPermissionsResultLocation
import app.common.core.platform.network.config.baseUrl
import app.share.AppException
import app.share.dialog.ShareItDialog
import app.option.Option
import app.common.core.util.option.toNullable
import app.common.core.util.unit.unitIf
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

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
         * The extra keys must match those read in createPlaceDetailsSingle. Note
         * "GooglePlaceReferenceId" starts with a capital G.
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

    override lateinit var loginIdMixin: LoginIdMixin
    override lateinit var favoriteToolbarMixin: FavoriteToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    
    private lateinit var facebookCallbackManager: CallbackManager
    private lateinit var onStartDisposable: Disposable
    lateinit var retrofit: Retrofit
    private lateinit var checkInService: CheckInService

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var btnCheckin: Button
    
    override lateinit var toolbarMixin: ToolbarMixin
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var shareToolbarMixin: ShareToolbarMixin
    
    private val seenPlaces = mutableSetOf<PlaceDetailsResponse>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.place_detail_activity)
        
        toolbarMixin = ToolbarMixin(this)
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        shareToolbarMixin = ShareToolbarMixin(this)
        loginIdMixin = LoginIdMixin(this)
        favoriteToolbarMixin = FavoriteToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        facebookCallbackManager = CallbackManager.Factory.create()

        onCreateToolbarMixin()

        getToolbar()
            .setNavigationOnClickListener { onBackPressed() }

        retrofit = AllPointRewardsApplication.instance.oniNetwork2.retrofit
        checkInService = retrofit.create(CheckInService::class.java)
        
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        // A swipe refresh starts a second subscription that is not stored in onStartDisposable, so
        // onStop does not dispose it.
        swipeRefreshLayout.setOnRefreshListener { subscribePlaceDetails() }
        recyclerView = findViewById(R.id.recycler_view)
        // The item animator is turned off, so full re-renders do not animate or flicker every row.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        btnCheckin = findViewById(R.id.btnCheckin)
    }
    
    override fun onResume() {
        super.onResume()
        onResumeMobileId(this)
        
    }
    
    override fun onPause() {
        super.onPause()
        onPauseMobileId(this)
        
    }
    
    override fun onStart() {
        super.onStart()
        // The request starts on every onStart and its disposable is disposed in onStop, so
        // returning to this screen always reloads the details and a response never arrives while
        // the activity is stopped.
        onStartDisposable = subscribePlaceDetails()
    }
    
    override fun onStop() {
        super.onStop()
        // onStartDisposable is lateinit and set only in onStart, so this relies on onStop always
        // following an onStart.
        onStartDisposable.dispose()
    }
    
    /**
     * Results are forwarded to the Facebook share callback, the login flow and the location flow,
     * so each can pick out its own request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        this.onActivityResultLoginId(requestCode, resultCode, data)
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
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileId(menu)
        inflateShareMenu(menu)
        onCreateOptionsMenuFavorite(menu)
        return true
    }
    
    /**
     * The first handler that returns true stops the chain.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onOptionsItemSelectedMobileId(item) ||
        onShareItemSelected(item) ||
        onOptionsItemSelectedFavorite(item) ||
        super.onOptionsItemSelected(item)
    
    override fun onBackPressed() {
        // The mobile ID dialog gets the first chance to consume back, then backPressHandler; only
        // if neither does is the activity's default back used.
        if (!onBackPressedMobileId(this) && !backPressHandler.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    private fun subscribePlaceDetails(): Disposable =
        createPlaceDetailsSingle()
            .compose(singleSideEffects({ swipeRefreshLayout.isRefreshing = true }, { swipeRefreshLayout.isRefreshing = false }))
            .subscribe(
                { response ->
                    val layoutManager = recyclerView.layoutManager
                    // Saving and restoring the layout manager state around the re-render keeps the
                    // scroll position when a swipe refresh replaces every row; without it the list
                    // would jump back to the top.
                    val state = layoutManager?.onSaveInstanceState()
                    renderPlaceDetails(response)
                    layoutManager?.onRestoreInstanceState(state)
                },
                { error ->
                    val wrappedError = Option.of(error ?: AppException())
                    val handler = generalErrorHandler { finish() }
                    // Errors are passed to generalErrorHandler, which is built to finish the
                    // activity when a load fails. A null error is replaced with AppException so
                    // the handler always receives a value.
                    wrappedError.toNullable()?.let(handler) ?: Option.empty()
                }
            )

    private fun createPlaceDetailsSingle(): Single<PlaceDetailsResponse> {
        val service = retrofit.create(PlacesService::class.java)
        val placeId = intent.stringExtra("placeId")
        val googlePlaceId = intent.stringExtra("googlePlaceId")
        val googlePlaceReferenceId = intent.stringExtra("GooglePlaceReferenceId")

        return service
            .getPlaceDetails(GetPlaceDetailsBody(placeId, googlePlaceId, googlePlaceReferenceId))
            .compose(connectivityTransformer())
            .flatMap { it.oniErrorSingle }
    }

    private fun renderPlaceDetails(place: PlaceDetailsResponse) {
        viewTracker(place)

        setShareToolbarConfig(wrapShareObservable {
            ShareItDialog(
                activity = this,
                imageUrl = place.imageName,
                description = listOf(place.city, place.state).filterNotNull().filterNot { it.isBlank() }.joinToString(),
                title = place.placeName,
                linkType = 3,
                callbackManager = facebookCallbackManager,
                type = getString(R.string.place),
                idType = place.placeId,
                sharedUrl = null
            ).show()
        })

        // A null isFavorite is treated as not favourite. Both favourite actions send empty strings
        // in place of missing ids rather than nulls.
        val isFavorite = place.isFavorite ?: false
        setConfigFavorite(createConfig(
            initiallyFavorite = isFavorite,
            addAction = createSetPlaceAttributes(
                place.placeId ?: "",
                place.googlePlaceId ?: "",
                place.googlePlaceReferenceId ?: "",
                favorite = true
            ),
            removeAction = createSetPlaceAttributes(
                place.placeId ?: "",
                place.googlePlaceId ?: "",
                place.googlePlaceReferenceId ?: "",
                favorite = false
            )
        ))

        // The two lists differ only by the trailing feedback section.
        val sections = if (isPlaceFeedbackHidden()) {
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
        // Each builder returns a list, which may be empty, such as the map section when there are
        // no coordinates; the sections are flattened into one row list.
        universalListAdapter.submitItems(sections.flatten())

        // Check-in is shown only when enabled globally and for the place, and the place has coordinates
        val (displayCheckIn, checkInListener) = unitIf(isCheckInEnabled())
            ?.let { place.checkinEnabled?.let { unitIf(it) } }
            ?.let { place.latitude?.toDoubleOrNull() }
            ?.let { lat -> place.longitude?.toDoubleOrNull()?.let { lng -> LatLng(lat, lng) } }
            ?.let { checkinLatLng ->
                View.VISIBLE to View.OnClickListener {
                    // Check-in needs a login. When loginIdSingle yields an empty Option the Maybe
                    // completes empty and nothing further happens. Otherwise location is asked for
                    // first, the store radius is checked, and only then is the check-in posted.
                    loginIdSingle
                        .flatMapMaybe { data ->
                            data.toNullable()?.let { askLocationRequiredMaybe() } ?: Maybe.empty()
                        }
                        .flatMap { coords ->
                            CheckInUtils
                                .checkStoreWithinRadius(
                                    this,
                                    checkInService,
                                    place.placeId ?: "",
                                    LatLng(checkinLatLng.latitude, checkinLatLng.longitude),
                                    coords
                                )
                                .flatMap {
                                    CheckInUtils.postCheckIn(
                                        this,
                                        checkInService,
                                        place.placeId ?: "",
                                        coords
                                    )
                                }
                                .toMaybe()
                        }
                        .compose(dialogSideEffectsMaybe(getString(R.string.processing_with_ellipsis)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // After one successful check-in the button stays disabled until
                                // the next render re-creates the listener; a later render does not
                                // re-enable it.
                                btnCheckin.isEnabled = false
                                CheckInUtils.showCheckInResult(this, it, NoOpCallback)
                            },
                            { error ->
                                val wrappedError = Option.of(error ?: AppException())
                                // Unlike the load error handler, this one is built without the
                                // finish callback, so the screen stays open after a check-in
                                // failure.
                                val handler = generalErrorHandler()
                                wrappedError.toNullable()?.let(handler) ?: Option.empty()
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

    private fun buildMapItems(place: PlaceDetailsResponse): List<MapRow> {
        val lat = place.latitude?.toDoubleOrNull()
        val lng = place.longitude?.toDoubleOrNull()
        // The map row is left out unless both coordinates parse as doubles.
        if (lat == null || lng == null) return emptyList()
        val latLng = LatLng(lat, lng)
        val markers = listOf(MarkerOptions().position(latLng))
        // 15f is the map zoom level.
        return listOf(MapRow(latLng, 15f, markers) {
            Intent(AllPointRewardsApplication.instance, DealsMapScreen::class.java)
                .putExtra("ActivityName", DealsMapScreen::class.java)
                .putExtra("headerValue", place.placeName)
                .putExtra("placeId", place.placeId)
                .putParcelableArrayListExtra("dealArrayList", arrayListOf(place))
                .let { intent -> startActivity(intent) }
        })
    }

    private fun buildDirectionsItems(place: PlaceDetailsResponse): List<ItemRow> = listOf(
        ItemRow(
            iconRes = R.drawable.ic_directions,
            colorRes = R.color.dark_icon,
            title = getString(R.string.directions),
            subtitle = ""
        ) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${place.latitude},${place.longitude}")
                )
            )
        }
    )

    private fun buildFeedbackItems(place: PlaceDetailsResponse): List<ItemRow> = listOf(
        ItemRow(
            iconRes = R.drawable.ic_feedback,
            colorRes = R.color.dark_icon,
            title = getString(R.string.feedback),
            subtitle = ""
        ) {
            val registerIntent = FeedbackType.Place.createIntent(
                place.placeId?.toIntOrNull(),
                place.placeName
            )
            // The feedback screen is wrapped so that registration comes first, with the feedback
            // intent as the next step.
            val intent = RegisterActivity.withNextIntent(registerIntent)
            startActivity(intent)
        }
    )

    private fun buildCategoryItems(response: PlaceDetailsResponse): List<ItemRow> {
        val categories = response.placeDetailCategories?.toList() ?: emptyList()

        fun List<PlaceDetailCategories>.findGroupIds(groupIds: List<String>) =
            filter { item ->
                groupIds.any { id -> item.groupId.equals(
                    id,
                    ignoreCase = true
                ) }
            }

        fun PlaceDetailCategories.iconFor(name: String?): Int =
            name?.toLowerCase()?.let(::getIconForCategory)?.takeIf { it != 0 } ?: R.drawable.ic_store

        // Rows are picked by groupId, compared case-insensitively. The output order is the group
        // 99999904 rows, then 99999900 and 99999901, then 99999902; categories in any other group
        // are not shown.
        val column1 = categories.findGroupIds(listOf("99999904")).map { item ->
            ItemRow(
                iconRes = item.iconFor(item.name),
                colorRes = R.color.dark_icon,
                title = item.name.orEmpty(),
                subtitle = ""
            ) {
            }
        }

        val column3 = categories.findGroupIds(listOf("99999900", "99999901"))
            .filter { it.information?.toUpperCase() != "SubmitFeedback".toUpperCase() }
            .map { item ->
                ItemRow(
                    iconRes = item.iconFor(item.name),
                    colorRes = R.color.dark_icon,
                    title = item.name.orEmpty(),
                    subtitle = ""
                ) {
                    // The information field selects the destination by a case-insensitive match on
                    // an action name; an unknown action, or a missing placeId, yields null and the
                    // tap does nothing.
                    val intent = when (item.information?.toUpperCase()) {
                        "GetDealsByPlaceID".toUpperCase() -> response.placeId?.let { id ->
                            PlacesDealScreen.createIntent(
                                id,
                                response.placeName,
                                getIntent().getParcelableExtra<Location>("location")
                            )
                        }
                        "GetRewardListByPlaceId".toUpperCase() -> response.placeId?.let { id ->
                            MyRewardsScreen.createIntent(
                                id,
                                response.placeName,
                                getIntent().getParcelableExtra<Location>("location")
                            )
                        }
                        else -> null
                    }
                    intent?.let(::startActivity)
                }
            }

        val column4 = categories.findGroupIds(listOf("99999902")).map { item ->
            ItemRow(
                iconRes = item.iconFor(item.name),
                colorRes = R.color.dark_icon,
                title = item.name.orEmpty(),
                subtitle = ""
            ) {
                // Rows in this group treat information as a URL for the web view; a null value
                // makes the tap do nothing.
                item.information?.let { url ->
                    startActivity(
                        WebViewActivity.createIntent(
                            url = url,
                            title = item.name
                        )
                    )
                }
            }
        }

        return listOf(column1, column3, column4).flatten()
    }

    // Tracks each distinct place only once
    private fun viewTracker(place: PlaceDetailsResponse) {
        if (!seenPlaces.contains(place)) {
            MixpanelEvent.PlaceViewed.send(mapOf(
                "Place ID" to place.placeId,
                "Place Name" to place.placeName,
                "Place Address" to place.address1,
                "Place City" to place.city,
                "Place State" to place.state,
                "Place Phone Number" to place.phone,
                "Is A Favorite" to place.isFavorite
            ))
            AllPointRewardsApplication.instance.firebaseAnalytics2.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, place.placeId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, place.placeName)
                putString(FirebaseAnalytics.Param.LOCATION, "${place.address1}, ${place.city}, ${place.state}")
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "place")
            })
            seenPlaces.add(place)
        }
    }

    /**
     * The returned function ignores its LoginId. A successful post emits nothing and completes; a
     * failure is turned into one emitted string made from the error's toString().
     */
    private fun createSetPlaceAttributes(
        placeId: String,
        googlePlaceId: String,
        googlePlaceReferenceId: String,
        favorite: Boolean
    ): (LoginId) -> Observable<String> = { _ ->
        val updateUrl = Uri.parse("${baseUrl}ComponentsService.svc/SetMemberPlaceAttributes")
        val body = PlacesRequest(
            placeId = placeId,
            googlePlaceId = googlePlaceId,
            googlePlaceReferenceId = googlePlaceReferenceId,
            isFavourite = favorite.toString()
        ).toJson().toRequestBody("application/json; charset=utf-8".toMediaType())
        
        httpPostUriSingle(updateUrl, body)
            .map { gsonInstance.fromJson(it, SetAttributesResponse::class.java) }
            .toObservable()
            .flatMap { Observable.empty<String>() }
            .onErrorResumeNext(Function { error -> Observable.just(error.toString()) })
    }

}
