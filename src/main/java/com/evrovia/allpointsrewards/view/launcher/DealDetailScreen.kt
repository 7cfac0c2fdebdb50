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
import com.evrovia.allpointsrewards.core.config.isPayAtPumpEnabled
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
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileId
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileId
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.httpPostUriSingle
import com.evrovia.allpointsrewards.view.parcelableExtra
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.parentDeal.ParentDealActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult
import com.evrovia.ontherun.R
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.shared.common.core.callbacks.askLocationRequiredMaybe
import app.shared.common.core.callbacks.onActivityResultLocation
import app.shared.common.core.callbacks.onRequestPermissionsResultLocation
import app.shared.common.core.network.config.BASE_SERVICE_URL
import app.feedback.FeedbackPrompter
import app.share.AppException
import app.share.dialog.ShareItDialog
import app.shared.common.errors.generalErrorHandler
import app.option.Option
import app.shared.common.functional.option.toNullable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

class DealDetailScreen : BaseActivity(),
        SessionProvider,
        ScreenProvider,
        PlacesListComponentProvider,
        MobileIdHost,
        PlacesMapComponentProvider,
        CallbackHost,
        ConnectivityHost {
    override lateinit var loginIdMixin: LoginIdMixin
    override lateinit var favoriteToolbarMixin: FavoriteToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var onCreateDisposable: Disposable
    private lateinit var onStartDisposable: Disposable
    private var dealDetailsResponse: DealDetailsResponse? = null
    lateinit var retrofit: Retrofit
    override lateinit var toolbarMixin: ToolbarMixin
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var shareToolbarMixin: ShareToolbarMixin
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    // Each deal is reported as viewed only once per screen instance.
    private val viewedDeals = mutableMapOf<DealDetailsResponse, Unit>()
    /**
     * viewedDeals is keyed by the response object itself, so a refreshed response that compares as
     * unequal to the earlier one is reported again.
     */
    private val dealViewTracker = { dealDetailsResponse: DealDetailsResponse ->
        if (viewedDeals[dealDetailsResponse] == null) {
            MixpanelEvent.OfferViewed.send(
                    mutableMapOf<String, Any?>(
                            "Offer ID" to dealDetailsResponse.dealId,
                            "Offer Title" to dealDetailsResponse.featureBox,
                            "Offer Text" to dealDetailsResponse.dealName,
                            "Offer Type" to hostActivity.getDealDisplayName(dealDetailsResponse))
                            .apply {
                                // Game deals report their game type, and other deals report
                                // favorite status, never both.
                                if (isChildGameDeal())
                                    this["Game Type"] = intent.stringExtra("gameType")
                                else this["Is A Favorite"] = dealDetailsResponse.isFavorite
                            })

            AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,
                    Bundle().apply {
                        with(dealDetailsResponse) {
                            putString(FirebaseAnalytics.Param.ITEM_ID, dealId)
                            putString(FirebaseAnalytics.Param.ITEM_NAME, featureBox)
                            putString("item_description", dealName)
                            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "offer")
                            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getDealTypeKey(dealDetailsResponse))
                        }
                    })
            // The deal is marked only after both analytics events are sent.
            viewedDeals[dealDetailsResponse] = Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deal_detail_activity)
        toolbarMixin = ToolbarMixin(this)
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        shareToolbarMixin = ShareToolbarMixin(this)
        loginIdMixin = LoginIdMixin(this)
        favoriteToolbarMixin = FavoriteToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        if (this.isChildGameDeal()) {
            getTintedDrawable(R.drawable.ic_close, R.color.white)
        }
        retrofit = AllPointRewardsApplication.getInstance().okHttpClient.retrofitFor()

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.isEnabled = !this.isChildGameDeal()
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        // A pull to refresh disposes the current request before starting a new one, so two
        // responses never render over each other.
        swipeRefreshLayout.setOnRefreshListener {
            if (!this.isChildGameDeal()) {
                onStartDisposable.dispose()
                onStartDisposable = requestDealDetails()
            } else {
                // Child game deals load only once, from onCreate, so a refresh gesture just clears
                // the spinner.
                swipeRefreshLayout.isRefreshing = false
            }
        }
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        // Child game deals load once for the life of the activity and are disposed in onDestroy;
        // other deals reload on every onStart and are disposed in onStop.
        if (this.isChildGameDeal()) {
            onCreateDisposable = requestDealDetails()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook callback manager gets results from the share dialog, which is created with
        // it in renderDetails.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        onActivityResultLoginId(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
        // After registering or skipping, the claim flow opens for the loaded deal, if there is
        // one, and this screen always closes; other results change nothing.
        RegisterActivity.handleResult(requestCode, resultCode, data) { registerResult ->
            when (registerResult) {
                RegisterResult.Registered, RegisterResult.Skipped -> {
                    dealDetailsResponse?.let {
                        val intent = ClaimActivity.createClaimIntent(it, getDealDisplayName(it))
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
        onPauseMobileId()
    }

    override fun onResume() {
        super.onResume()
        onResumeMobileId()
    }

    override fun onBackPressed() {
        // Mobile ID handling gets the back press first, then the back press handler, and only if
        // neither takes it does the default back behavior run.
        if (!onBackPressedMobileId(this) && !backPressHandler().handleBackPress()) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!this.isChildGameDeal()) {
            // The feedback counter goes up on every start of a non-game deal, including a return
            // from another screen.
            FeedbackPrompter.incrementFeedbackCounter(1)
            onStartDisposable = requestDealDetails()
        }
    }

    override fun onStop() {
        super.onStop()
        if (!this.isChildGameDeal()) onStartDisposable.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each branch disposes only the field it assigned, since the other lateinit field is never
        // set for that kind of deal.
        if (this.isChildGameDeal()) onCreateDisposable.dispose()
        onDestroyFavoriteToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileId(menu)
        onCreateOptionsMenuShare(menu)
        onCreateOptionsMenuFavorite(menu)
        return true
    }

    /**
     * The first handler that claims the item stops the chain, so mobile ID takes priority over
     * share, and share over favorite.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            onOptionsItemSelectedMobileId(item) ||
                    onOptionsItemSelectedShare(item) ||
                    onOptionsItemSelectedFavorite(item) ||
                    super.onOptionsItemSelected(item)

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    companion object {
        fun getIntent(dealId: String): Intent =
                Intent(AllPointRewardsApplication.getInstance(), DealDetailScreen::class.java)
                        .putExtra("dealId", dealId)

        /**
         * Game intents carry the same dealId extra as getIntent, plus the flags that select the
         * child deal service and the single-load lifecycle.
         */
        fun createGameIntent(dealId: String, gameType: String): Intent =
                getIntent(dealId)
                        .putExtra("isChildGameDeal", true)
                        .putExtra("gameType", gameType)
    }

    /**
     * The location prompt comes first; if it completes with no location, no details request is
     * made and the spinner side effects run around the whole chain.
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
                                    // The list's scroll state is saved before the new rows are
                                    // submitted and restored after, so a refresh keeps the user's
                                    // place in the list.
                                    val recyclerViewState = this?.onSaveInstanceState()
                                    dealDetailsResponse.renderDetails()
                                    this?.onRestoreInstanceState(recyclerViewState)
                                }
                            },
                            { throwable ->
                                val errorOption = Option.of(throwable ?: AppException())
                                // The general handler is given finish(), so the screen closes when
                                // the details request fails.
                                val errorHandler = generalErrorHandler { finish() }
                                errorOption.toNullable()?.let(errorHandler) ?: Option.none()
                            }
                    )

    private fun fetchDealDetailsFor(userLocation: Location): Single<out DealDetailsResponse> {
        // Multiplying by 3.28 turns the fix's accuracy radius from meters into feet before it is
        // sent; a 10 m accuracy is sent as "32.8".
        val metersToFeetFactor = 3.28F
        val userLocationAccuracy: Float = userLocation.accuracy * metersToFeetFactor
        // Without a "location" extra, the user's own position is the point of interest, so both
        // coordinate pairs in the request are the same.
        val locationOfInterest: Location = intent.parcelableExtra("location") ?: userLocation
        // A missing "dealId" ends the chain with an error instead of sending a request, so the
        // error handler sees it like any other failure.
        val dealId = intent.stringExtra("dealId")
                ?: return Single.error(IllegalArgumentException("dealId is null"))
        val requestBody = DealsDetailsRequestBody(dealId,
                "$userLocationAccuracy",
                "${userLocation.latitude}",
                "${userLocation.longitude}",
                "${locationOfInterest.latitude}",
                "${locationOfInterest.longitude}")
        val responseObservable =
                if (this.isChildGameDeal()) retrofit.create(GetChildDealDetailsService::class.java)
                    .childDealDetailsRequest(requestBody)
                else retrofit.create(GetDealsDetailsService::class.java)
                    .dealsDetailsRequest(requestBody)

        // The connectivity transformer wraps the call, and oniErrorSingle then turns the response
        // into a value or an error, so the subscriber only gets a usable DealDetailsResponse.
        return responseObservable
                .compose(connectivityTransformer())
                .flatMap { it.oniErrorSingle }
    }

    private fun favoriteRequest(dealId: String,
                                isFavorite: Boolean): (FavoriteActionContext) -> Observable<String> = {
        val uri = Uri.parse(BASE_SERVICE_URL + "DealsService.svc/SetDealFavorite")
        httpPostUriSingle(uri,
                DealsRequest(dealId = dealId,
                        isFavorite = "$isFavorite")
                        .toJson()
                        .toRequestBody("application/json; charset=utf-8".toMediaType()))
                .toObservable()
                .map { gsonInstance.fromJson(it, FavoriteResponse::class.java) }
                .flatMap {
                    // A successful favorite call emits nothing; a failed one emits the server's
                    // message, or the generic message when none is given.
                    if (it.success == true) Observable.empty<String>()
                    else Observable.just(it.errorMessage ?: getString(R.string.something_went_wrong_message))
                }
    }

    private fun DealDetailsResponse.buildPlacesItems(): List<ItemRow> {
        val fav = getString(R.string.places)
        val anyDistance = distance.formatDistance()
        val onclick: () -> Unit = {
            if (dealId != null) startActivity(PlacesListScreen.createIntent(
                    dealId = dealId,
                    dealCategoryName = featureBox,
                    optDealName = partnerRetailerName,
                    optLocation = intent.parcelableExtra("location")))
        }
        return listOf(ItemRow(
                R.drawable.ic_place,
                R.color.dark_icon,
                fav,
                anyDistance,
                onclick))
    }

    private fun DealDetailsResponse.buildFeedbackItems(): List<ItemRow> {
        val favorite = getString(R.string.feedback)
        val emptyDetails = ""
        val onClick: () -> Unit = {
            startActivity(RegisterActivity.createIntent(
                    FeedbackType.Deal.createFeedbackIntent(dealId?.toIntOrNull(), featureBox)))
        }
        return listOf(ItemRow(
                R.drawable.ic_feedback,
                R.color.dark_icon,
                favorite,
                emptyDetails,
                onClick))
    }

    private fun DealDetailsResponse.renderDetails() {
        // A parent deal that has a user action is sent on to ParentDealActivity with no transition
        // animation, and this screen closes before any tracking or rendering.
        if (userAction != null && isParent == true && !this@DealDetailScreen.isChildGameDeal()) {
            startActivity(ParentDealActivity.createIntent(this))
            hostActivity.overridePendingTransition(0, 0)
            finish()
            return
        }
        // The view is tracked only for deals that render here; parent deals that redirect are
        // never counted.
        dealViewTracker(this)
        setShareToolbarConfig(
                if (canShare == true)
                    wrapShareObservable {
                        ShareItDialog(this@DealDetailScreen,
                                imageUrl,
                                dealName,
                                featureBox,
                                0,
                                callbackManager,
                                this@DealDetailScreen.getString(R.string.deal),
                                dealId,
                                null).show()
                        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE,
                                Bundle().apply {
                                    putString(FirebaseAnalytics.Param.ITEM_ID, dealId)
                                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, getDealTypeKey(this@renderDetails))
                                })
                    }
                else noShareConfig())
        // A missing isFavorite counts as false, and a missing dealId is sent as an empty id.
        setConfigFavorite(if (canFavorite == true)
            createConfig(isFavorite ?: false,
                    favoriteRequest(dealId ?: "", true),
                    favoriteRequest(dealId ?: "", false)) else
            getDefaultConfig())
        // The feedback row is left out when pay-at-pump is enabled; otherwise it comes last in the
        // list.
        val detailItems =
                if (isPayAtPumpEnabled)
                    listOf(listOf(DealDetailsRow(toolbarMixin, this@renderDetails)),
                            buildPlacesItems(),
                            inlineWebItem(this@DealDetailScreen)).flatten()
                else
                    listOf(listOf(DealDetailsRow(toolbarMixin, this@renderDetails)),
                            buildPlacesItems(),
                            inlineWebItem(this@DealDetailScreen),
                            buildFeedbackItems()).flatten()

        universalListAdapter.submitItems(detailItems)
    }

}
