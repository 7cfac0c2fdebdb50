/*
 * Unwraps a store-search response into its list of stores, failing when the response reports an
 * error.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.FindStoresResponse
import com.evrovia.allpointsrewards.model.Store
import io.reactivex.Single
import io.reactivex.functions.Function

object StoresExtractor : Function<FindStoresResponse, Single<List<Store>>> {
    override fun apply(response: FindStoresResponse): Single<List<Store>> {
        // Any nonzero Error.ID fails with its message; with ID 0, a null Stores yields an empty
        // list.
        return if (response.Error.ID != 0) Single.error(ZiplineException(response.Error.Message))
        else Single.just(response.Stores ?: emptyList())
    }
}
