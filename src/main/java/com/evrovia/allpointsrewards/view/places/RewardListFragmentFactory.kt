/*
 * Creates a RewardListFragment with the retailer id stored in its arguments under AppRetailerId,
 * null allowed.
 */
package com.evrovia.allpointsrewards.view.places

import android.os.Bundle

object RewardListFragmentFactory {
    fun newInstance(retailerId: String?) =
        RewardListFragment().apply {
            arguments = Bundle().apply {
                putString("AppRetailerId", retailerId)
            }
        }
}
