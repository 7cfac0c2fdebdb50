/*
 * Wraps the response's oniErrorSingle as an RxJava Function so it can be passed straight to
 * flatMap.
 */
package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import io.reactivex.Single
import io.reactivex.functions.Function

object DealsByCategoryErrorMapper : Function<DealsByCategoryResponse,
        Single<DealsByCategoryResponse>> {
    override fun apply(request: DealsByCategoryResponse): Single<DealsByCategoryResponse> = request.oniErrorSingle
}
