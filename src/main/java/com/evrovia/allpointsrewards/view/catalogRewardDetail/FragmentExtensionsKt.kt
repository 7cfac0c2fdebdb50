/*
 * Adds a fragment with no view, tagged with its class's canonical name, which is the tag that
 * CatalogRewardDetailFragment looks up.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

internal fun <A : Fragment> AppCompatActivity.addRetainedFragment(fragment: A) {

    supportFragmentManager.beginTransaction()
            .apply {
                add(fragment, fragment::class.java.canonicalName)
                // commit schedules the transaction instead of running it at once.
                commit()
            }
}
