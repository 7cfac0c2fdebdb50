package com.evrovia.allpointsrewards.model

import l.c.x

import r.z.a
import r.z.i_2
import r.z.l_2

/**
 * The call returns its DealDetailsResponse wrapped in x, with the request body sent as JSON.
 */
interface GetChildDealDetailsService {
    @i_2("Content-Type: application/json")
    @l_2("https://ws.dealsapi.example/DealsService.svc/GetChildDealDetails")
    fun childDealDetailsRequest(@a requestBody: DealsDetailsRequestBody): x<DealDetailsResponse>
}
