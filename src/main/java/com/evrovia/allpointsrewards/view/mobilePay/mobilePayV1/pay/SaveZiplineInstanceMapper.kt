/*
 * Waits for saveZiplineInstance to store the response's SessionID and Token, then emits that same
 * response; an error from saving fails the Single instead.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import io.reactivex.Single
import io.reactivex.functions.Function

object SaveZiplineInstanceMapper : Function<AuthTokenResponse, Single<AuthTokenResponse>> {
    override fun apply(authTokenResponse: AuthTokenResponse): Single<AuthTokenResponse> {
        return saveZiplineInstance(authTokenResponse.SessionID, authTokenResponse.Token)
            .toSingleDefault(authTokenResponse)
    }
}
