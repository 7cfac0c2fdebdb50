/*
 * Holds an activity, a subject for login id outcomes and a flag that marks registration as
 * pending.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import app.option.Option
import io.reactivex.subjects.PublishSubject

class LoginState(val activity: Activity) {
    val loginIdSubject: PublishSubject<Option<LoginId>> = PublishSubject.create()
    var loginPending = false
}
