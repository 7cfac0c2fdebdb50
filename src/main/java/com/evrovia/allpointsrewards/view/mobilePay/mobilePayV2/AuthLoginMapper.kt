/*
 * Turns emitted login credentials into a token request using the LoginAndPayFunction's store and
 * flags, and shows the loader on subscribe.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import io.reactivex.Single
import app.either.Either
import io.reactivex.functions.Function

class AuthLoginMapper(val loginAndPay: LoginAndPayFunction) :
    Function<Triple<String, String, Boolean>, Single<Either<String, AuthTokenResponse>>> {

    override fun apply(p: Triple<String, String, Boolean>): Single<Either<String, AuthTokenResponse>> {
        // The Triple's Boolean is ignored; loginAndPay.autoLogin is sent instead.
        val (email, password) = p
        return loginAndPay.activity.getAuthToken(
            email, password, loginAndPay.store.MerchantID, loginAndPay.autoLogin, loginAndPay.extra
        ).doOnSubscribe(LoadingStartConsumer(this))
    }
}
