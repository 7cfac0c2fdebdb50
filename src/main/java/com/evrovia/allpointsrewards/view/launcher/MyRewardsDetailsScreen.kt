/*
 * Shows one reward's details in a refreshable list. Each start, and each swipe-to-refresh, runs a
 * location lookup that may come back empty and sends the reward ids from the launch intent to a
 * Retrofit service. The result becomes a list of rows: a details row, an optional places row, web
 * items and, unless compact settings are on, a feedback row. The running load is held in
 * onStartDisposable; refresh disposes it and starts a new one, and onStop disposes it. Menu, back
 * and result callbacks go to toolbar, share and location helper functions.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.feedback.FeedbackPrompter
import app.option.Option
import app.option.toNullable
import app.share.AppException
import app.share.dialog.ShareItDialog
import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isCompactSettingsEnabled
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.GetRewardDetailsService
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.model.RewardDetailsRequestBody
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.getParcelable
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit

class MyRewardsDetailsScreen : BaseActivity(), SessionProvider, ScreenProvider, MobileIdHost, CallbackHost,
    ConnectivityHost {
    /**
     * These lateinit holders are assigned in onCreate, so reading any of them before onCreate
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var shareToolbarMixin: ActivityCallbackHolder
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    /**
     * Passed into ShareItDialog and fed every activity result in onActivityResult, so share
     * results started from the dialog get back to it.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Holds the single load in flight; onStart and refresh both replace it, and disposing it stops
     * a late response from touching the views after onStop.
     */
    private lateinit var onStartDisposable: Disposable
    lateinit var retrofit: Retrofit

    // tracks the offer view only once per distinct reward
    private val rewardViewedHandler =
        memoizeByEquality<RewardDetails, Unit> { rewardDetails ->
            MixpanelEvent.OfferViewed.send(mapOf(
                "Offer Type" to "Reward",
                "Offer ID" to rewardDetails.RewardId,
                "Offer Title" to rewardDetails.RewardOffer,
                "Offer Text" to rewardDetails.RewardTitle
            ))
            
            // Being inside the memoized lambda, this Firebase event fires together with the
            // Mixpanel one, once per RewardDetails that is not equal (by equals) to any earlier
            // one.
            AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, rewardDetails.RewardId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, rewardDetails.RewardOffer)
                putString("item_description", rewardDetails.RewardTitle)
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "reward")
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "offer")
            })
        }

    /**
     * Each result goes both to the Facebook callback manager and to the location callback handler;
     * each is left to handle the request codes it knows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
    // The mobile ID helper gets the first chance to consume back, then the fragment back stack is
    // popped; the activity's default back handling runs only if neither acts.
    if (!onBackPressedMobileIdToolbarMixin(this) && !supportFragmentManager.popBackStackImmediate()) {
        super.onBackPressed()
    }
}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reward_detail_activity)

        // toolbarMixin is assigned before onCreateToolbarMixin runs and before toolbar is used on
        // the next line.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        shareToolbarMixin = ActivityCallbackHolder(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        retrofit = AllPointRewardsApplication.getInstance().oniNetwork.retrofit

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setColorSchemeColors(ContextCompat.getColor(this@MyRewardsDetailsScreen, R.color.primary))
            // The old load is disposed first so two requests cannot race to set the spinner and
            // replace the list.
            setOnRefreshListener {
                onStartDisposable.dispose()
                onStartDisposable = askLocationAndLoad()
            }
        }

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            // With no item animator, a resubmitted list swaps rows in place without change
            // animations.
            itemAnimator = null
            addItemDecoration(DividerItemDecoration(this@MyRewardsDetailsScreen, DividerItemDecoration.VERTICAL))
            universalListAdapter = ItemAdapter()
            adapter = universalListAdapter
        }

        // Runs on every onCreate, including when the activity is recreated, so each creation adds
        // one to the counter.
        FeedbackPrompter.incrementFeedbackCounter(1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Mobile ID items are added before share items; returning true always shows the menu.
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        onCreateOptionsMenuShareToolbarMixin(menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The mobile ID handler is asked first, then the share handler, and the first one that
        // returns true ends the chain before super.
        return onOptionsItemSelectedMobileIdToolbarMixin(item)
                || onOptionsItemSelectedShareToolbarMixin(item)
                || super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        onPauseMobileIdToolbarMixin()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        onResumeMobileIdToolbarMixin()
    }

    override fun onStart() {
        super.onStart()
        // Loading starts each time the activity becomes visible, so coming back from another
        // screen fetches fresh details.
        onStartDisposable = askLocationAndLoad()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    /**
     * toSingle(Option.none()) turns an empty location result into none, which reaches
     * requestRewardDetails as null. The spinner is on from subscription until the Single finishes
     * either way. The caller must store the returned Disposable in onStartDisposable.
     */
    private fun askLocationAndLoad(): Disposable =
        askLocationMaybe()
            .toSingle(Option.none())
            .flatMap { location -> requestRewardDetails(location.toNullable()) }
            .compose(
                singleSideEffects(
                    onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                    onFinish = { swipeRefreshLayout.isRefreshing = false }
                )
            )
            .subscribe(
                { rewardDetails ->
                    // keep the scroll position across the list refresh
                    val layoutManager = recyclerView.layoutManager
                    // Submitting new rows can reset the scroll offset, so the layout manager's
                    // state is saved before and restored after.
                    val scrollPosition = layoutManager?.onSaveInstanceState()
                    showRewardDetails(rewardDetails)
                    layoutManager?.onRestoreInstanceState(scrollPosition)
                },
                { error ->
                    val errorOption = Option.of(error ?: AppException())
                    // The general error handler is given finish() as its callback, so the error
                    // path can close this screen.
                    val handler = generalErrorHandler {
                        finish()
                    }
                    errorOption.toNullable()?.let(handler) ?: Option.none()
                }
            )


/**
 * Device coordinates and accuracy come only from the fresh location, while Latitude/Longitude
 * prefer the "location" extra. With an extra A and fresh fix B, Device* carry B and
 * Latitude/Longitude carry A. With neither, all of them are null. A 10 m accuracy is sent as about
 * 32.8 feet.
 */
private fun requestRewardDetails(location: Location?): Single<RewardDetails> {
    // A location handed in through the launch intent takes precedence over the fresh one for the
    // plain Latitude/Longitude fields.
    val userLastLocation = intent.getParcelable<Location>("location")
    val fullLocation = userLastLocation ?: location

    // The response passes through the connectivity transformer and is then flat-mapped to its
    // oniErrorSingle, which is what subscribers in askLocationAndLoad receive.
    return retrofit.create(GetRewardDetailsService::class.java)
        .rewardDetailsRequest(
            RewardDetailsRequestBody(
                RewardId = intent.getString("rewardId"),
                InfoId = intent.getString("InfoID"),
                LoyaltyConsumerId = intent.getString("LoyaltyConsumerId"),
                BrandedApp_Id = this.retailerValue(),
                DeviceLatitude = location?.latitude?.toString(),
                DeviceLongitude = location?.longitude?.toString(),
                // accuracy converted from meters to feet
                GPSAccuracyInFeet = location?.accuracy?.times(3.28f)?.toString(),
                RewardEarnedId = intent.getString("RewardEarnedId").nullIfBlank(),
                Latitude = fullLocation?.latitude?.toString(),
                Longitude = fullLocation?.longitude?.toString(),
                staticValue = intent.getString("AppRetailerId")
            )
        )
        .compose(connectivityTransformer(this))
        .flatMap { it.oniErrorSingle }
}

    /**
     * Gives zero or one row: only when findCategory returns a category for "GetPlacesByRewardId".
     * The title falls back to "" and the dealId to "" if absent. PlaceList is copied into an
     * ArrayList for the intent, or stays null.
     */
    private fun buildPlacesItems(f: RewardDetails): List<ItemRow> {
        val categories = f.RewardDetailCategories
        val info = categories?.findCategory("GetPlacesByRewardId")
        return info?.let {
            listOf(ItemRow(
                icon = R.drawable.ic_place,
                iconTint = R.color.dark_icon,
                title = info.Name ?: "",
                detail = formatDistance(f.Distance),
                onClick = {
                    startActivity(
                        PlacesListScreen.createIntent(
                            dealId = f.RewardId ?: "",
                            placeList = f.PlaceList?.toList()?.let { ArrayList(it) },
                            navigatedFromRewardScreen = true,
                            location = intent.getParcelable("location")
                        )
                    )
                }
        ))} ?: emptyList()
    }

    /**
     * Always one row. Tapping it opens RegisterActivity wrapping a reward feedback intent. A
     * RewardId that is not an integer, such as "R12", reaches the feedback intent as null.
     */
    private fun buildFeedbackItems(f: RewardDetails): List<ItemRow> {
    return listOf(ItemRow(
        icon = R.drawable.ic_feedback,
        iconTint = R.color.dark_icon,
        title = getString(R.string.feedback),
        detail = "",
        onClick = {

       startActivity(RegisterActivity.withNextIntent(
        FeedbackType.Reward.createIntent(f.RewardId?.toIntOrNull(), f.RewardOffer)))}

        )
    )
}

    /**
     * Order matters: the once-per-reward analytics fire first, then the share action is set up for
     * this reward, then the list is rebuilt.
     */
    private fun showRewardDetails(f: RewardDetails) {
        rewardViewedHandler(f)
        
        setConfigShareToolbarMixin(
            wrapShareObservable {
                ShareItDialog(
                    this,
                    f.RewardContents?.firstOrNull { 
                        // The first content whose ContentType equals "RewardImages" in any case
                        // supplies the share image. If there is no such entry, or its Url is null,
                        // RewardImageURL is used instead.
                        it?.ContentType.equals("RewardImages", ignoreCase = true)
                    }?.Url ?: f.RewardImageURL,
                    f.RewardTitle,
                    f.RewardOffer,
                    2,
                    callbackManager,
                    getString(R.string.reward),
                    f.RewardId,
                    null
                ).show()
                
                
                AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, Bundle().apply {
                    putString(FirebaseAnalytics.Param.ITEM_ID, f.RewardId)
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reward")
                })
            }
        )
        
        // Row order is the details row, then 0 or 1 places rows, then the web items; the feedback
        // row is added last only when compact settings are off.
        var actualListRewardDetailScreen = listOf<ListItem>(RewardDetailsRow(f)) + buildPlacesItems(f) + f.clickableWebItem(this)
        if (!isCompactSettingsEnabled) {
            actualListRewardDetailScreen = actualListRewardDetailScreen + buildFeedbackItems(f)
        }
        universalListAdapter.submitItems(actualListRewardDetailScreen)
    }

    companion object
    {
        // The extra keys must match those read back in requestRewardDetails, case included
        // ("InfoID" vs "rewardId"). Optional arguments left null are still put as null extras.
        fun createIntent(rewardId: String, infoId: String? = null, appRetailerId: String? = null, loyaltyConsumerId: String? = null, isClaimable: Boolean? = null, rewardOffer: String? = null, rewardEarnedId : String? =null): Intent =
            Intent(AllPointRewardsApplication.getInstance(), MyRewardsDetailsScreen::class.java)
                .putExtra("rewardId",rewardId)
                .putExtra("InfoID",infoId)
                .putExtra("AppRetailerId",appRetailerId)
                .putExtra("LoyaltyConsumerId",loyaltyConsumerId)
                .putExtra("isClaimable",isClaimable)
                .putExtra("rewardOffer",rewardOffer)
                .putExtra("RewardEarnedId", rewardEarnedId)

    }
}

/**
 * Runs f once per distinct argument, compared by equality; a later call with an equal argument
 * returns the first result without running f again.
 */
private fun <A, B> memoizeByEquality(f: (A) -> B): (A) -> B {
    // Entries are never removed, so every distinct argument stays referenced for as long as the
    // returned function lives; arguments need consistent equals and hashCode.
    val results = mutableMapOf<A, B>()
    // getOrPut treats a stored null as missing, so with a nullable B a null result would be
    // recomputed on each call; here B is Unit.
    return { a -> results.getOrPut(a) { f(a) } }
}
