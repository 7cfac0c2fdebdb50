/*
 * Saves a store-search response's stores, then passes the same response on.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.FindStoresResponse
import com.evrovia.allpointsrewards.model.saveZiplineStores
import io.reactivex.Single
import io.reactivex.functions.Function

object FindStoresResponseSaver : Function<FindStoresResponse, Single<FindStoresResponse>> {
    /**
     * With null Stores, nothing is saved and the response passes straight through; otherwise it is
     * emitted only after the save completes.
     */
    override fun apply(response: FindStoresResponse): Single<FindStoresResponse> =
        response.Stores?.let(::saveZiplineStores)?.toSingleDefault(response) ?: Single.just(response)
}
