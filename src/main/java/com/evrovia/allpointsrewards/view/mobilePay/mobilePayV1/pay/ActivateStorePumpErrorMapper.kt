/*
 * Passes an ActivateStorePumpResponse through when Error.ID is 0 and otherwise fails the Single
 * with a PayFailureException carrying Error.Message, so callers can chain it with flatMap.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import com.evrovia.allpointsrewards.model.ActivateStorePumpResponse
import io.reactivex.Single
import io.reactivex.functions.Function

object ActivateStorePumpErrorMapper : Function<ActivateStorePumpResponse, Single<ActivateStorePumpResponse>> {
    override fun apply(activateStorePumpResponse: ActivateStorePumpResponse): Single<ActivateStorePumpResponse> {
        // Every non-zero ID is handled the same way, so a response with ID 3 and message "X"
        // becomes an error whose message is "X".
        return when(activateStorePumpResponse.Error.ID) {
            0 -> Single.just(activateStorePumpResponse)
            else -> Single.error(PayFailureException(activateStorePumpResponse.Error.Message))
        }
    }
}
