package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import io.reactivex.Single
import app.either.Either
import io.reactivex.functions.Function

class AuthResultUnwrapper(private val loginAndPay: LoginAndPayFunction) :
    Function<Either<String, AuthTokenResponse>, Single<AuthTokenResponse>> {
    /**
     * A Left result carries an error message and restarts the login prompt with it; a Right result
     * carries the token and ends the loop.
     */
    override fun apply(it: Either<String, AuthTokenResponse>): Single<AuthTokenResponse> = when (it) {
        is Either.Left -> loginAndPay(it.value)
        is Either.Right -> Single.just(it.value)
    }

}
