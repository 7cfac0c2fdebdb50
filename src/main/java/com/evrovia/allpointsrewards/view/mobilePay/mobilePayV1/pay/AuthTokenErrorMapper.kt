/*
 * Passes an AuthTokenResponse through when Error.ID is 0 and otherwise fails with a
 * PayFailureException holding Error.Message, so callers only ever continue with tokens the server
 * reported as successful.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import io.reactivex.Single
import io.reactivex.functions.Function

object AuthTokenErrorMapper : Function<AuthTokenResponse, Single<AuthTokenResponse>> {
    override fun apply(authTokenResponse: AuthTokenResponse): Single<AuthTokenResponse> {
        return when(authTokenResponse.Error.ID) {
            0 -> Single.just(authTokenResponse)
            else -> Single.error(PayFailureException(authTokenResponse.Error.Message))
        }
    }
}
