package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import io.reactivex.Single
import io.reactivex.functions.Function

class AuthResultUnwrapper(private val loginAndPay: LoginAndPayFunction) :
    Function<i.e.a.f.f.a<String, AuthTokenResponse>, Single<AuthTokenResponse>> {
    /**
     * A b result carries an error message and restarts the login prompt with it; a c result
     * carries the token and ends the loop.
     */
    override fun apply(it: i.e.a.f.f.a<String, AuthTokenResponse>): Single<AuthTokenResponse> = when (it) {
        is i.e.a.f.f.a.b -> loginAndPay(it.a() as String)
        is i.e.a.f.f.a.c -> Single.just(it.a() as AuthTokenResponse)
    }

}
