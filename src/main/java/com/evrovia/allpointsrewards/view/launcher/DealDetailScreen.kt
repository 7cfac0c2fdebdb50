/*
 * Shows the details of one deal, named by the "dealId" intent extra, as rows in a
 * swipe-refreshable list. Each load waits for the user's location, posts it with the deal id to
 * one of two detail services, and passes the response to renderDetails. renderDetails either sends
 * parent deals on to ParentDealActivity or fills the list and sets up the share and favorite
 * toolbar actions. When isChildGameDeal(this) is true, details load once in onCreate and
 * pull-to-refresh is off. Otherwise they reload on every onStart and are cancelled in onStop.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.shouldEnablePayAtPump
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DealsDetailsRequestBody
import com.evrovia.allpointsrewards.model.DealsRequest
import com.evrovia.allpointsrewards.model.FavoriteResponse
import com.evrovia.allpointsrewards.model.GetChildDealDetailsService
import com.evrovia.allpointsrewards.model.GetDealsDetailsService
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.getParcelable
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.parentDeal.ParentDealActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult
import com.evrovia.ontherun.R
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationRequiredMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.config.ServiceConfig
import app.feedback.FeedbackPrompter
import app.share.AppException
import app.share.dialog.ShareItDialog
import app.common.generalErrorHandler
import app.option.Option
import app.option.toNullable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * All the overriding lateinit mixin fields are assigned in onCreate. The lifecycle and menu
 * callbacks below delegate to them, so none may be read before onCreate runs.
 */
class DealDetailScreen : BaseActivity(),
        SessionProvider,
        ScreenProvider,
        PlacesListComponentProvider,
        MobileIdHost,
        PlacesMapComponentProvider,
        CallbackHost,
        ConnectivityHost {
    override lateinit var loginIdMixin: LoginState
    override lateinit var favoriteToolbarMixin: FavoriteMenuPresenter
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    /**
     * Only one of these two is assigned on a given screen: onCreateDisposable for child game
     * deals, onStartDisposable otherwise. Every lifecycle method checks isChildGameDeal before
     * touching either, so that check must give the same answer for the whole life of the activity,
     * or a lateinit read throws.
     */
    private lateinit var onCreateDisposable: Disposable
    private lateinit var onStartDisposable: Disposable
    private var dealDetailsResponse: DealDetailsResponse? = null
    lateinit var retrofit: Retrofit
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var shareToolbarMixin: ActivityCallbackHolder
    /**
     * Passed to ShareItDialog and fed every activity result in onActivityResult, so share results
     * can reach it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    // Each deal is reported as viewed only once per screen instance.
    private val viewedDeals = mutableMapOf<DealDetailsResponse, Unit>()
    /**
     * Sends a Mixpanel OfferViewed event and a Firebase VIEW_ITEM event, then records the deal in
     * viewedDeals. A later call with an equal key sends nothing.
     */
    private val dealViewTracker = { dealDetailsResponse: DealDetailsResponse ->
        if (viewedDeals[dealDetailsResponse] == null) {
            MixpanelEvent.OfferViewed.send(
                    mutableMapOf<String, Any?>(
                            "Offer ID" to dealDetailsResponse.DealId,
                            "Offer Title" to dealDetailsResponse.FeatureBox,
                            "Offer Text" to dealDetailsResponse.DealName,
                            "Offer Type" to getDealDisplayName(this, dealDetailsResponse))
                            .apply {
                                // Child game deals report the "gameType" extra set by
                                // createGameIntent; other deals report their favorite flag
                                // instead.
                                if (isChildGameDeal(this@DealDetailScreen))
                                    this["Game Type"] = intent.getString("gameType")
                                else this["Is A Favorite"] = dealDetailsResponse.IsFavorite
                            })

            AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,
                    Bundle().apply {
                        with(dealDetailsResponse) {
                            putString(FirebaseAnalytics.Param.ITEM_ID, DealId)
                            putString(FirebaseAnalytics.Param.ITEM_NAME, FeatureBox)
                            putString("item_description", DealName)
                            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "offer")
                            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getDealTypeKey(this@DealDetailScreen, dealDetailsResponse))
                        }
                    })
            // Marking the deal only after both events are sent means an exception while logging
            // leaves it unmarked.
            viewedDeals[dealDetailsResponse] = Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deal_detail_activity)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        // Routes the toolbar's navigation button through the same back chain as the system back
        // key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        shareToolbarMixin = ActivityCallbackHolder(this)
        loginIdMixin = LoginState(this)
        favoriteToolbarMixin = FavoriteMenuPresenter(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        if (isChildGameDeal(this)) {
            getTintedDrawableOrNull(R.drawable.ic_close, R.color.white)
        }
        // Both detail services and the favorite call depend on this; it must be set before the
        // first requestDealDetails call at the end of onCreate.
        retrofit = AllPointRewardsApplication.getInstance().oniNetwork.retrofit

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // Child game deals load once, so pull-to-refresh is disabled for them. The listener below
        // also stops the spinner if it fires anyway.
        swipeRefreshLayout.isEnabled = !isChildGameDeal(this)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        swipeRefreshLayout.setOnRefreshListener {
            if (!isChildGameDeal(this)) {
                // Disposes the running load before starting a new one, so two responses can never
                // race to render.
                onStartDisposable.dispose()
                onStartDisposable = requestDealDetails()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }
        recyclerView = findViewById(R.id.recycler_view)
        // No item animator, so rows resubmitted after a refresh are not animated.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        if (isChildGameDeal(this)) {
            onCreateDisposable = requestDealDetails()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // Each result is offered to the Facebook callbacks, the login mixin, location handling and
        // the registration result in turn.
        onActivityResultLoginIdMixin(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
        RegisterActivity.handleResult(requestCode, resultCode, data) { registerResult ->
            when (registerResult) {
                // Registered or Skipped opens the claim screen for dealDetailsResponse when that
                // field is non-null, then finishes either way; any other result is ignored.
                RegisterResult.Registered, RegisterResult.Skipped -> {
                    dealDetailsResponse?.let {
                        val intent = ClaimActivity.buildDealIntent(it, getDealDisplayName(this, it))
                        startActivity(intent)
                    }
                    finish()
                }
                else -> {
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        onPauseMobileIdToolbarMixin()
    }

    override fun onResume() {
        super.onResume()
        onResumeMobileIdToolbarMixin()
    }

    override fun onBackPressed() {
        // The mobile-id mixin may consume back first, then the fragment back stack is popped. Only
        // when neither acts does the activity close.
        if (!onBackPressedMobileIdToolbarMixin(this) && !supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isChildGameDeal(this)) {
            // Ordinary deals add one to the feedback counter on every start, including returns
            // from other screens.
            FeedbackPrompter.incrementFeedbackCounter(1)
            onStartDisposable = requestDealDetails()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels the load started in onStart; the next onStart issues a fresh request.
        if (!isChildGameDeal(this)) onStartDisposable.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isChildGameDeal(this)) onCreateDisposable.dispose()
        onDestroyFavoriteToolbarMixin()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        onCreateOptionsMenuShareToolbarMixin(menu)
        onCreateOptionsMenuFavoriteToolbarMixin(menu)
        // Returning true shows the menu built by the three mixins.
        return true
    }

    /**
     * Short-circuits: the first handler that returns true claims the item, and the rest are not
     * asked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            onOptionsItemSelectedMobileIdToolbarMixin(item) ||
                    onOptionsItemSelectedShareToolbarMixin(item) ||
                    onOptionsItemSelectedFavoriteToolbarMixin(item) ||
                    super.onOptionsItemSelected(item)

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Uses the application instance as context and stores the deal id under "dealId", which
         * fetchDealDetailsFor reads.
         */
        fun getIntent(dealId: String): Intent =
                Intent(AllPointRewardsApplication.getInstance(), DealDetailScreen::class.java)
                        .putExtra("dealId", dealId)

        /**
         * Adds the flags the child-game path reads: "isChildGameDeal" and "gameType".
         */
        fun createGameIntent(dealId: String, gameType: String): Intent =
                getIntent(dealId)
                        .putExtra("isChildGameDeal", true)
                        .putExtra("gameType", gameType)
    }

    /**
     * Location comes first; the detail request is built only after a location is emitted. The two
     * lambdas given to maybeSideEffects turn the refresh spinner on and off around the request.
     */
    private fun requestDealDetails(): Disposable =
            askLocationRequiredMaybe()
                    .flatMap { userLocation ->
                        fetchDealDetailsFor(userLocation = userLocation)
                                .toMaybe()
                    }
                    .compose(maybeSideEffects(
                            { swipeRefreshLayout.isRefreshing = true },
                            { swipeRefreshLayout.isRefreshing = false }
                    )).subscribe(
                            { dealDetailsResponse ->
                                with(recyclerView.layoutManager) {
                                    // Saves the layout manager state before new rows are submitted
                                    // and restores it afterwards, so the scroll position survives
                                    // a reload. With no layout manager, both steps are skipped.
                                    val recyclerViewState = this?.onSaveInstanceState()
                                    dealDetailsResponse.renderDetails()
                                    this?.onRestoreInstanceState(recyclerViewState)
                                }
                            },
                            { throwable ->
                                val errorOption = Option.of(throwable ?: AppException())
                                // The lambda given to generalErrorHandler closes the screen.
                                val errorHandler = generalErrorHandler { finish() }
                                errorOption.toNullable()?.let(errorHandler) ?: Option.none()
                            }
                    )

    private fun fetchDealDetailsFor(userLocation: Location): Single<out DealDetailsResponse> {
        // Accuracy is sent in feet: an accuracy of 10 m becomes 10 × 3.28 = 32.8, sent as the
        // string "32.8".
        val metersToFeetFactor = 3.28F
        val userLocationAccuracy: Float = userLocation.accuracy * metersToFeetFactor
        // The place the deal is judged against comes from the "location" extra and falls back to
        // the user's own position. When the extra is absent, both coordinate pairs in the body are
        // the same.
        val locationOfInterest: Location = intent.getParcelable("location") ?: userLocation
        // A missing deal id fails the Single at once, and no request is made.
        val dealId = intent.getString("dealId")
                ?: return Single.error(IllegalArgumentException("dealId is null"))
        val requestBody = DealsDetailsRequestBody(dealId,
                "$userLocationAccuracy",
                "${userLocation.latitude}",
                "${userLocation.longitude}",
                "${locationOfInterest.latitude}",
                "${locationOfInterest.longitude}")
        // Child game deals and ordinary deals use different services but share the same request
        // body.
        val responseObservable =
                if (isChildGameDeal(this)) retrofit.create(GetChildDealDetailsService::class.java)
                    .childDealDetailsRequest(requestBody)
                else retrofit.create(GetDealsDetailsService::class.java)
                    .dealsDetailsRequest(requestBody)

        return responseObservable
                .compose(connectivityTransformer(this))
                .flatMap { it.oniErrorSingle }
    }

    /**
     * Returns a function from LoginId to an Observable for the favorite toolbar. The LoginId
     * argument is not used in building the request.
     */
    private fun favoriteRequest(dealId: String,
                                isFavorite: Boolean): (LoginId) -> Observable<String> = {
        val uri = Uri.parse(ServiceConfig.baseUrl + "DealsService.svc/SetDealFavorite")
        postRequest(uri,
                DealsRequest(dealId = dealId,
                        favorite = "$isFavorite")
                        .toJson()
                        .toRequestBody("application/json; charset=utf-8".toMediaType()))
                .toObservable()
                .map { gsonInstance.fromJson(it, FavoriteResponse::class.java) }
                .flatMap {
                    // Success completes without emitting; any failure emits one message, the
                    // server's ErrorMessage or the generic fallback string. Emitted strings
                    // therefore always mean the request failed.
                    if (it.Success == true) Observable.empty<String>()
                    else Observable.just(it.ErrorMessage ?: getString(R.string.something_went_wrong_message))
                }
    }

    /**
     * Builds a single Places row showing the deal's formatted Distance.
     */
    private fun DealDetailsResponse.buildPlacesItems(): List<ItemRow> {
        val fav = getString(R.string.places)
        val anyDistance = formatDistance(Distance)
        val onclick: () -> Unit = {
            if (DealId != null) startActivity(PlacesListScreen.createIntent(
                    dealId = DealId,
                    headerValue = FeatureBox,
                    partnerRetailerName = PartnerRetailerName,
                    location = intent.getParcelable("location")))
        }
        return listOf(ItemRow(
                R.drawable.ic_place,
                R.color.dark_icon,
                fav,
                anyDistance,
                onclick))
    }

    /**
     * Builds a single Feedback row with empty detail text.
     */
    private fun DealDetailsResponse.buildFeedbackItems(): List<ItemRow> {
        val favorite = getString(R.string.feedback)
        val emptyDetails = ""
        val onClick: () -> Unit = {
            startActivity(RegisterActivity.withNextIntent(
                    FeedbackType.Deal.createIntent(DealId?.toIntOrNull(), FeatureBox)))
        }
        return listOf(ItemRow(
                R.drawable.ic_feedback,
                R.color.dark_icon,
                favorite,
                emptyDetails,
                onClick))
    }

    private fun DealDetailsResponse.renderDetails() {
        // A parent deal with a UserAction is redirected only outside the child-game path. The
        // early return skips the view tracking and menu setup below.
        if (UserAction != null && IsParent == true && !isChildGameDeal(this@DealDetailScreen)) {
            startActivity(ParentDealActivity.createIntent(this))
            // Zero animations make the swap to ParentDealActivity look like one screen.
            overridePendingTransition(0, 0)
            finish()
            return
        }
        // Runs on every render, including refreshes; dealViewTracker drops repeats.
        dealViewTracker(this)
        // Sharing is offered only when CanShare is exactly true; null counts as false and gets
        // sharedConfig.
        setConfigShareToolbarMixin(
                if (CanShare == true)
                    wrapShareObservable {
                        ShareItDialog(this@DealDetailScreen,
                                ImageUrl,
                                DealName,
                                FeatureBox,
                                0,
                                callbackManager,
                                this@DealDetailScreen.getString(R.string.deal),
                                DealId,
                                null).show()
                        // Logs the Firebase SHARE event after the share dialog is shown.
                        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE,
                                Bundle().apply {
                                    putString(FirebaseAnalytics.Param.ITEM_ID, DealId)
                                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, getDealTypeKey(this@DealDetailScreen, this@renderDetails))
                                })
                    }
                else sharedConfig)
        // Favorite actions appear only when CanFavorite is true. The initial state treats a null
        // IsFavorite as false, and a null DealId is sent as an empty string.
        setConfigFavoriteToolbarMixin(if (CanFavorite == true)
            createConfig(IsFavorite ?: false,
                    favoriteRequest(DealId ?: "", true),
                    favoriteRequest(DealId ?: "", false)) else
            defaultConfig)
        // Rows appear in this order: details, places, inline web content, then feedback. When
        // shouldEnablePayAtPump is set, the feedback row is left out.
        val detailItems =
                if (shouldEnablePayAtPump)
                    listOf(listOf(DealDetailsRow(toolbarMixin, this@renderDetails)),
                            buildPlacesItems(),
                            inlineWebItem(this@DealDetailScreen)).flatten()
                else
                    listOf(listOf(DealDetailsRow(toolbarMixin, this@renderDetails)),
                            buildPlacesItems(),
                            inlineWebItem(this@DealDetailScreen),
                            buildFeedbackItems()).flatten()

        // Replaces the whole list on every render, which is why the layout state is saved and
        // restored around this call.
        universalListAdapter.submitItems(detailItems)
    }

}
