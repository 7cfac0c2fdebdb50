package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.DealsByCategoryResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle

/**
 * A stateless object, so one instance is shared by every request.
 */
object OniErrorMapper : l.c.g0.h_2<DealsByCategoryResponse,
        l.c.x<DealsByCategoryResponse>> {
    /**
     * Each response is replaced by its oniErrorSingle.
     */
    override fun apply(request: DealsByCategoryResponse): l.c.x<DealsByCategoryResponse> = request.oniErrorSingle
}
