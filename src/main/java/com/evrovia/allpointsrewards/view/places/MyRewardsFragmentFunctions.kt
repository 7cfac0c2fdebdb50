/*
 * Builds a rewards request from an optional location and the program retailer id, sends it,
 * applies the fragment's connectivity transformer and then flattens the response through
 * oniErrorSingle. fetchRewards only forwards its arguments to requestRewards.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.GetRewardsBody
import com.evrovia.allpointsrewards.model.MyRewardResponse
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import io.reactivex.Single

internal fun fetchRewards(
    fragment: Fragment,
    rewardsService: RewardsService,
    userAuth: String,
    lastKnownLocation: Location?,
    programRetailerId: String
): Single<MyRewardResponse> = requestRewards(
    fragment, rewardsService, userAuth, lastKnownLocation, programRetailerId
)

private fun requestRewards(
    fragment: Fragment,
    rewardsService: RewardsService,
    userAuth: String,
    lastKnownLocation: Location?,
    programRetailerId: String
): Single<MyRewardResponse> = rewardsService.getRewards(
    GetRewardsBody(
        lastKnownLocation?.latitude?.let { it.toString() },
        lastKnownLocation?.longitude?.let { it.toString() },
        programRetailerId
    )
).compose(fragmentConnectivityTransformer(fragment))
    .flatMap { it.oniErrorSingle }
