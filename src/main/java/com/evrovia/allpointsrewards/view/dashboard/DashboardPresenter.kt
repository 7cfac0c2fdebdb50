/*
 * Turns the server's dashboard widget list into display rows. A push on refreshObservable loads
 * the user's first name and fetches the widgets. fetchRowData stores each widget's data in the
 * volatile database, and only after that is the list saved. Saving makes the DAO stream emit, and
 * that list is combined with the latest name state and passed to buildRows, whose result goes to
 * rowItemsSubject. Without a connectivityHost, the name stays Idle and requests skip the
 * connectivity transformer.
 */
package com.evrovia.allpointsrewards.view.dashboard

import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackHost
import app.either.Either
import app.nonempty.NonEmptyList
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.isCheckInEnabled
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.GetFeaturedDealsBody
import com.evrovia.allpointsrewards.model.GetRewardDetailsService
import com.evrovia.allpointsrewards.model.GetRewardsBody
import com.evrovia.allpointsrewards.model.RewardDetailsRequestBody
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsService
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity
import com.evrovia.allpointsrewards.model.dashboard.readDashboardList
import com.evrovia.allpointsrewards.model.dashboard.saveDashboardList
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.dashboard.state.LoadState
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.fetchProfile
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.ontherun.R
import com.google.gson.JsonElement
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Loads the dashboard rows. The widget list comes from the server and is kept in the volatile
 * database, so the last stored list is shown while a refresh runs; what its rows read (featured
 * deals, reward statuses, the reward count) is fetched and stored before the list. Kept across
 * configuration changes; dispose() ends its subscriptions once the screen finishes.
 */
class DashboardPresenter {

    /**
     * Set by the hosting activity on every create and cleared on destroy.
     */
    var callbackHost: CallbackHost? = null
    /**
     * When this is set, widget requests pass through connectivityTransformer and the first name
     * can be fetched. When it is null, the request goes out as is and the name state becomes Idle.
     */
    var connectivityHost: ConnectivityHost? = null

    /**
     * Each Unit pushed here reloads the widgets from the server.
     */
    val refreshObservable: PublishSubject<Unit> = PublishSubject.create()

    /**
     * It starts as Loading so subscribers see a loading state before the first stored list has
     * been read.
     */
    private val rowItemsSubject: BehaviorSubject<LoadState<List<ListItem>>> =
        BehaviorSubject.createDefault(LoadState.loading())

    /**
     * Loading while nothing is shown yet, Idle when that first load failed, Loaded with the rows.
     */
    val rowItemsState: Observable<LoadState<List<ListItem>>> get() = rowItemsSubject.hide()

    /**
     * It starts as Idle so combineLatest can build rows as soon as the stored list arrives, before
     * any profile fetch.
     */
    private val firstNameSubject: BehaviorSubject<LoadState<String>> =
        BehaviorSubject.createDefault(LoadState.idle())

    /**
     * This pool is shared by every CarouselItem built here, so carousel rows can reuse each
     * other's views.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private val disposables = CompositeDisposable()
    private val application = AllPointRewardsApplication.instance
    private val widgetsDao = application.volatileDatabase.dashboardWidgetsDao()

    /**
     * The user's earned rewards for the feature bar's counter; set before the widget list is saved.
     */
    @Volatile private var rewardCount: LoadState<Int> = LoadState.idle()

    /**
     * switchMapSingle drops a row build that is still running when a newer list or name arrives,
     * so only the latest pair reaches rowItemsSubject.
     */
    init {
        // The stored list and the user's name together make the rows; either changing rebuilds them.
        disposables.add(
            Observable.combineLatest(
                widgetsDao.readDashboardList().toObservable(),
                firstNameSubject,
                BiFunction<List<Dashboard>, LoadState<String>, Pair<List<Dashboard>, LoadState<String>>> { list, name -> Pair(list, name) })
                .switchMapSingle { (list, name) -> buildRows(list, name) }
                .subscribe({ rowItemsSubject.onNext(LoadState.loaded(it)) }, ErrorLogger))

        disposables.add(
            refreshObservable
                .doOnNext {
                    // Rows already on screen stay there during a refresh instead of going back to
                    // Loading.
                    if (rowItemsSubject.value !is LoadState.Loaded) rowItemsSubject.onNext(LoadState.loading())
                    loadFirstName()
                }
                .switchMapSingle {
                    // Errors are turned into false so the refresh subscription survives. Without
                    // onErrorReturn, one failed fetch would end the subscription and later pushes
                    // would do nothing. switchMapSingle also cancels a fetch still running when a
                    // new refresh arrives.
                    fetchWidgets()
                        .map { true }
                        .onErrorReturn { error ->
                            error.logError()
                            false
                        }
                }
                .subscribe({ saved ->
                    // A failed refresh only shows the error while no stored rows are shown.
                    if (!saved && rowItemsSubject.value !is LoadState.Loaded) {
                        rowItemsSubject.onNext(LoadState.idle())
                    }
                }, ErrorLogger))
    }

    /**
     * This ends the row, refresh and profile subscriptions. The presenter cannot load anything
     * afterwards, because a disposed CompositeDisposable disposes anything added to it later.
     */
    fun dispose() {
        disposables.dispose()
    }

    /**
     * The response is parsed as a JSON array through Dashboard.jsonReader, and entries it returns
     * null for are dropped. The row data is stored before the list is saved, so when the DAO emits
     * the new list, buildRows already finds that data and the current rewardCount.
     */
    private fun fetchWidgets(): Single<Unit> {
        val request = application.oniNetwork.retrofit
            .create(DashboardWidgetsService::class.java)
            .getDashboardWidgets()
        return (connectivityHost?.let { request.compose(connectivityTransformer<JsonElement>(it)) } ?: request)
            .map { json -> json.asJsonArray.mapNotNull(Dashboard.jsonReader) }
            .flatMap { list -> fetchRowData(list).andThen(widgetsDao.saveDashboardList(list)) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Stores what the rows read: a carousel's featured deals, each reward status's progress or total
     * and the feature bar's count of the user's earned rewards. A failed fetch is logged and leaves
     * what was stored before.
     */
    private fun fetchRowData(list: List<Dashboard>): Completable {
        val database = application.volatileDatabase
        val retrofit = application.oniNetwork.retrofit
        // Completable.merge runs every fetch at once, and widget types without remote data map to
        // null and are left out. Each fetch logs its own error and then completes, so one failure
        // neither cancels the others nor stops the list from being saved. For the feature bar,
        // having no session sets rewardCount to Idle without a request. Otherwise the count is the
        // number of reward items with a non-null EarnedRewardId, so 5 items with 2 such ids give
        // 2.
        return Completable.merge(list.mapNotNull { widget ->
            when (widget) {
                is Dashboard.Carousel -> retrofit.create(DealFavoritesService::class.java)
                    .getFeaturedDeals(GetFeaturedDealsBody())
                    .flatMap { it.oniErrorSingle }
                    .doOnSuccess { response ->
                        database.featuredDealsDao().deleteAllFeaturedDeals()
                        // The old deals are deleted before the new ones are inserted. A missing
                        // DealId or ImageUrl is stored as an empty string.
                        database.featuredDealsDao().insertFeaturedDeals(
                            response.Deals.orEmpty().map { FeaturedDealsEntity(it.DealId ?: "", it.ImageUrl ?: "") })
                    }.ignoreElement()
                is Dashboard.RewardStatus -> retrofit.create(GetRewardDetailsService::class.java)
                    .rewardDetailsRequest(RewardDetailsRequestBody(widget.rewardId, null, null, application.retailerValue(),
                        null, null, null, null, null, null, application.retailerValue()))
                    .flatMap { it.oniErrorSingle }
                    .doOnSuccess { reward ->
                        when (widget.type) {
                            // A missing title or count is stored as an empty string or 0. The
                            // entry is keyed by the widget's rewardId so buildRows can look it up.
                            Dashboard.RewardStatus.Type.Progress -> database.rewardStatusProgressDao().insertRewardStatusProgress(
                                RewardStatusProgressEntity(widget.rewardId, reward.RewardTitle ?: "", reward.EarningCount ?: 0, reward.PointsRequired ?: 0))
                            Dashboard.RewardStatus.Type.Total -> database.rewardStatusTotalDao().insertRewardStatusTotal(
                                RewardStatusTotalEntity(widget.rewardId, reward.RewardTitle ?: "", reward.EarningCount ?: 0))
                        }
                    }.ignoreElement()
                is Dashboard.FeatureBar -> if (!AppPreferences.hasSession) Completable.fromAction { rewardCount = LoadState.idle() }
                    else retrofit.create(RewardsService::class.java)
                        .getRewards(GetRewardsBody(null, null, ""))
                        .flatMap { it.oniErrorSingle }
                        .doOnSuccess { response ->
                            rewardCount = LoadState.loaded(response.RewardItems.orEmpty().count { it.EarnedRewardId != null })
                        }.ignoreElement()
                else -> null
            }?.doOnError { it.logError() }?.onErrorComplete()
        }).subscribeOn(Schedulers.io())
    }

    /**
     * Without a session or a connectivity host, the name state is set to Idle. A profile with no
     * first name emits nothing and leaves the previous state in place.
     */
    private fun loadFirstName() {
        val host = connectivityHost
        if (!AppPreferences.hasSession || host == null) {
            firstNameSubject.onNext(LoadState.idle())
            return
        }
        // The fetch is added to disposables so dispose() also cancels a profile fetch still in
        // flight.
        disposables.add(fetchProfile(host)
            .subscribe({ consumer ->
                consumer.firstName?.let { firstNameSubject.onNext(LoadState.loaded(it)) }
            }, ErrorLogger))
    }

    /**
     * One row per widget, in the stored order; a reward status with no stored progress or total
     * gives no row, and the registration row only shows without a session.
     */
    private fun buildRows(list: List<Dashboard>, firstName: LoadState<String>): Single<List<ListItem>> {
        val database = application.volatileDatabase
        // Maybe.concat subscribes to each row source in turn, so rows keep the stored order and
        // empty Maybes drop out. The feature bar row reads rewardCount as it is at build time. A
        // failed database lookup drops its row through onErrorComplete.
        return Maybe.concat(list.map { widget ->
            when (widget) {
                is Dashboard.Banner -> Maybe.just<ListItem>(BannerItem(widget))
                is Dashboard.Billboard -> Maybe.just<ListItem>(BillboardItem(widget))
                is Dashboard.FeatureBar -> Maybe.just<ListItem>(
                    FeatureBarItem(widget, isMobileIdEnabled, isCheckInEnabled, rewardCount))
                is Dashboard.Salutation -> Maybe.just<ListItem>(SalutationItem(widget, firstName))
                is Dashboard.Registration ->
                    if (AppPreferences.hasSession) Maybe.empty() else Maybe.just<ListItem>(RegistrationItem(widget))
                is Dashboard.RewardStatus -> when (widget.type) {
                    Dashboard.RewardStatus.Type.Progress -> database.rewardStatusProgressDao()
                        .getRewardStatusProgressByRewardId(widget.rewardId)
                        .map<ListItem> { RewardStatusProgressItem(widget, it) }
                        .toMaybe()
                        .onErrorComplete()
                    Dashboard.RewardStatus.Type.Total -> database.rewardStatusTotalDao()
                        .getRewardStatusTotalByRewardId(widget.rewardId)
                        .map<ListItem> { RewardStatusTotalItem(widget, it) }
                        .toMaybe()
                        .onErrorComplete()
                }
                is Dashboard.Carousel -> database.featuredDealsDao()
                    .getAllFeaturedDeals()
                    .map<ListItem> { deals ->
                        val state: Either<String, NonEmptyList<FeaturedDealsEntity>> =
                            NonEmptyList.ofOrNull(deals)?.let { Either.right(it) }
                                ?: Either.left(application.getString(R.string.no_featured_deals))
                        // An empty deal list becomes a Left that holds the no-featured-deals text,
                        // so the carousel row still shows a message instead of disappearing.
                        CarouselItem(widget, state, recycledViewPool)
                    }
                    .toMaybe()
                    .onErrorComplete()
            }
        }).toList().subscribeOn(Schedulers.io())
    }
}
