/*
 * Top-level helpers that each read the current login id, wrap the location fields in a
 * ClaimsPostBody and return the matching ClaimsService call as a Single. The catalog claim sets
 * its own threading, while deal and reward claims hand threading and connectivity handling to
 * connectivityTransformer for the receiving ConnectivityHost.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.LoginId
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun PostCatalogRewardClaim(claimsService: ClaimsService, rewardId: String, catalogId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData> {
    // The login id is read when the function is called, not when the Single is subscribed, so a
    // later change of login does not reach a Single built earlier.
    val loginId = LoginId.current()
    // The request runs on the IO scheduler, and the result or error is delivered on the Android
    // main thread.
    return claimsService.postCatalogRewardClaim(loginId?.value, ClaimsPostBody(latitude, longitude, accuracy), rewardId, catalogId)
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Threading here comes from whatever connectivityTransformer applies; no schedulers are set in this
 * function.
 */
fun ConnectivityHost.PostDealClaim(claimsService: ClaimsService, dealId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData> {
    val loginId = LoginId.current()
    return claimsService.postDealClaim(loginId?.value, ClaimsPostBody(latitude, longitude, accuracy), dealId)
    .compose(connectivityTransformer(this))
}

fun ConnectivityHost.PostRewardClaim(claimsService: ClaimsService, rewardId: String, rewardEarnedId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData> {
    val loginId = LoginId.current()
    // Of the three helpers, only this one passes rewardEarnedId into the body; the others leave it
    // null.
    return claimsService.postRewardClaim(loginId?.value, ClaimsPostBody(latitude, longitude, accuracy, rewardEarnedId), rewardId)
    .compose(connectivityTransformer(this))
}
