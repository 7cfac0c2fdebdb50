/*
 * Builds a ShakeScreenFragment whose arguments carry the deal under "dealDetails", the key
 * onCreateView reads back.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.os.Bundle
import com.evrovia.allpointsrewards.model.DealDetailsResponse

fun newInstance(dealDetails: DealDetailsResponse): ShakeScreenFragment {
    val fragment = ShakeScreenFragment()

    fragment.arguments = Bundle().apply { putParcelable("dealDetails", dealDetails) }

    return fragment
}
