package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import io.reactivex.Single
import io.reactivex.functions.Function

class AuthLoginMapper(val loginAndPay: LoginAndPayFunction) :
    Function<Triple<String, String, Boolean>, Single<i.e.a.f.f.a<String, AuthTokenResponse>>> {

    /**
     * Only email and password are taken from the triple; the Boolean is ignored in favour of
     * loginAndPay.autoLogin.
     */
    override fun apply(p: Triple<String, String, Boolean>): Single<i.e.a.f.f.a<String, AuthTokenResponse>> {
        val (email, password) = p
        // The loader appears when the authorize call is subscribed to, not when this mapper runs.
        return loginAndPay.activity.authorize(
            email, password, loginAndPay.store.merchantID, loginAndPay.autoLogin, loginAndPay.extra
        ).doOnSubscribe(LoadingStartConsumer(this))
    }
}
