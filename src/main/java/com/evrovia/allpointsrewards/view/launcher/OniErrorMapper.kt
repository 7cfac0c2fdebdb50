package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import io.reactivex.Maybe
import io.reactivex.functions.Function

/**
 * Maps a [PlacesResponse] through [oniErrorSingle] into a [Maybe].
 */
internal val OniErrorMapper = Function<PlacesResponse, Maybe<PlacesResponse>>{ placesResponse -> placesResponse.oniErrorSingle.toMaybe() }
