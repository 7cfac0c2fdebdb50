/*
 * Passes a transaction-results response through only when its error ID is zero.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.TransactionResultsResponse
import io.reactivex.Single
import io.reactivex.functions.Function

object TransactionErrorChecker : Function<TransactionResultsResponse, Single<TransactionResultsResponse>> {
    override fun apply(response: TransactionResultsResponse): Single<TransactionResultsResponse> {
        // A null Error counts as a failure because null == 0 is false, and then the message is
        // null too.
        return if (response.Error?.ID == 0) Single.just(response)
        else Single.error(ZiplineException(response.Error?.Message))
    }
}
