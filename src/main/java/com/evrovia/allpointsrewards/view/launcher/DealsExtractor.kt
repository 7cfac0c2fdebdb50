/*
 * Unwraps a category response's Deals list as a Maybe, so it can sit in an RxJava flatMap chain.
 */
package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import io.reactivex.Maybe
import io.reactivex.functions.Function

object DealsExtractor : Function<DealsByCategoryResponse, Maybe<List<DealDetailsResponse>>> {

    override fun apply(dealsByCategory: DealsByCategoryResponse): Maybe<List<DealDetailsResponse>> {
        // Null Deals yields an error, not an empty Maybe.
        return dealsByCategory.Deals?.let { Maybe.just(it) } ?: Maybe.error(Exception(""))
    }
}
