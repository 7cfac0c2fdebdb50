/*
 * Runs reward requests and holds their latest result across activity recreation. Each
 * requestRewards call turns one service call into an Either of either an error or a
 * location-and-response pair, and pushes it into a PublishSubject as an inner observable.
 * switchOnNext follows only the newest request, disposing any earlier one still running, and
 * forwards its result into a BehaviorSubject, which observeResults exposes. The bridge exists from
 * onCreate to onDestroy, so requestRewards must not be called before onCreate.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.model.CatalogRewardsService
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class CatalogRewardRetainedFragment : Fragment() {
    private lateinit var rewardsService: CatalogRewardsService
    private lateinit var catalogRewardRequestsSubject:
        PublishSubject<Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>>>
    private lateinit var onCreateDisposable: Disposable
    private lateinit var catalogRewardResultBehaviorSubject: BehaviorSubject<Either<Throwable, Pair<Location,
            CatalogRewardsResponse>>>

    private fun fetchRewards(offerId: String, location: Location): Single<CatalogRewardsResponse> {
        // There may be no current login, in which case null is passed on as the login id.
        val loginId = LoginId.current()?.value
        return rewardsService.getRewards(
                loginId,
                offerId,
                location.latitude.toString(),
                location.longitude.toString(),
                location.accuracy.toString()
        ).compose(fragmentConnectivityTransformer(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives activity recreation, so the subjects and any in-flight request are
        // kept.
        retainInstance = true

        rewardsService = AllPointRewardsApplication.instance.oniNetwork.retrofit.create(CatalogRewardsService::class.java)

        catalogRewardRequestsSubject = PublishSubject.create()
        catalogRewardResultBehaviorSubject = BehaviorSubject.create()

        // Bridge Behaviorsubject to rename onNext to accept
        onCreateDisposable = Observable
                .switchOnNext(catalogRewardRequestsSubject)
                .subscribe(catalogRewardResultBehaviorSubject::onNext)
    }

    override fun onDestroy() {
        super.onDestroy()
        onCreateDisposable.dispose()
    }

    fun requestRewards(rewardId: String, location: Location) {
        fetchRewards(rewardId, location)
                .map<Either<Throwable, Pair<Location, CatalogRewardsResponse>>> { rewards ->
                    Either.right(Pair(location, rewards))
                }
                .onErrorReturn { Either.left(it) }
                // Stream into subject
                .toObservable().run {
                    // The Single is cold, so the request only starts when switchOnNext subscribes
                    // to this inner observable.
                    catalogRewardRequestsSubject.onNext(this)
                }
    }

    /**
     * New subscribers immediately receive the last result, if there is one.
     */
    fun observeResults(): Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>> =
            catalogRewardResultBehaviorSubject
}
