package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import io.reactivex.Maybe
import io.reactivex.functions.Function

/**
 * Maps a [PlacesResponse] through [getOniErrorSingle] into a [Maybe].
 */
internal val OniErrorMapper = Function<PlacesResponse, Maybe<PlacesResponse>>{ placesResponse -> getOniErrorSingle(placesResponse).toMaybe() }
