/*
 * Extension properties on PlacesMapComponentProvider that supply a login id and start registration
 * when there is none. loginIdSingle returns the current id at once if it exists. Otherwise it
 * launches RegisterActivity, guarded by the pending flag in loginIdMixin, and waits on the shared
 * subject. The activity's result callback must forward to onActivityResultLoginIdMixin, which
 * clears the flag and emits the outcome to every waiting subscriber.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.content.Intent
import app.option.Option
import app.option.toOption
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

private val PlacesMapComponentProvider.loginIdSubject
    get() = loginIdMixin.loginIdSubject


private val PlacesMapComponentProvider.isLoginPending
    get() = loginIdMixin.loginPending

val PlacesMapComponentProvider.activity: Activity
    get() = loginIdMixin.activity

// Gets the current login id or starts registration to obtain one
val PlacesMapComponentProvider.loginIdSingle: Single<Option<LoginId>>
    get() =
        Single.just(Unit)
            .flatMap {
                // Runs once per subscription, so each subscriber sees the login id that is current
                // at that moment.
                LoginId.current()?.let {
                    Single.just(Option.some(it))
                } ?:
                    run {
                        // Callers that arrive while registration is open don't relaunch it. They
                        // all wait for the same next emission.
                        if (!isLoginPending) {
                            loginPending = true
                            RegisterActivity.start(activity)
                        }
                        // The next value pushed into the subject becomes the result. A cancelled
                        // registration arrives as the Option made from null.
                        return@run loginIdSubject.take(1).firstOrError()
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())


private var PlacesMapComponentProvider.loginPending
    get() = loginIdMixin.loginPending
    set(value) {
        loginIdMixin.loginPending = value
    }


fun PlacesMapComponentProvider.onActivityResultLoginIdMixin(
    requestCode: Int,
    resultCode: Int,
    intent: Intent?)
{
    // Canceled maps to null. Registered and Skipped both re-read LoginId.current(), which may
    // itself return null.
    loginIdSubject.onNext(RegisterActivity.handleResult(requestCode, resultCode, intent) {
        loginPending = false
        when(it) {
            RegisterResult.Canceled -> null
            RegisterResult.Registered -> LoginId.current()
            RegisterResult.Skipped -> LoginId.current()
        }
    }.toOption())
}
