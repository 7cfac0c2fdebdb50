/*
 * Runs a login loop: it prompts for credentials and requests a token for the store, and
 * AuthResultUnwrapper reprompts with any Left error message until a token arrives.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.Store
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LoginAndPayFunction(
    val activity: MobilePayActivity,
    private val loginSource: Observable<Triple<String, String, Boolean>>,
    val store: Store,
    val autoLogin: Boolean,
    val extra: String
) {
    // Opens the login screen for the stored e-mail and authorizes with the first credentials it emits.
    operator fun invoke(error: String? = null): Single<AuthTokenResponse> =
        LoginEmail.current?.value?.let {
            // The prompt is shown at call time, before the returned Single is subscribed.
            MobilePayActivity.showLogin(activity, it, error)
            // take(1).singleOrError fails if loginSource completes without emitting; the token
            // request runs on the io scheduler.
            loginSource.take(1).singleOrError().subscribeOn(Schedulers.io()).flatMap(AuthLoginMapper(this))
                .flatMap(AuthResultUnwrapper(this))
        } ?: Single.error<AuthTokenResponse>(Exception("Email Does Not Exist"))

}
