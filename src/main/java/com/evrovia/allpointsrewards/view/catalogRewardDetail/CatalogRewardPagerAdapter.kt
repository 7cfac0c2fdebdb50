/*
 * Supplies one CatalogRewardPageFragment per reward item to a ViewPager, driven by the result
 * stream passed in. Each successful result replaces the stored location, catalog id, claim-radius
 * flag and item list, increments a generation counter, and calls notifyDataSetChanged. Together
 * with getItemId and getItemPosition, this makes the pager drop every old page and build new ones.
 * The subscription starts as soon as the adapter is constructed, and its owner must dispose it.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.location.Location
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardItem
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CatalogRewardPagerAdapter(fm: FragmentManager, observable: Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>>)
    : FragmentPagerAdapter(fm) {

    private var location: Location? = null
    private var catalogId: String? = null
    /**
     * Stays null until the first result arrives; a missing value in the response becomes false.
     */
    private var withinClaimRadius: Boolean? = null
    private var rewardItems: List<CatalogRewardItem> = emptyList()
    private var generation: Int = 0
    val subscription: Disposable = observable
            .subscribe {
                when (it) {
                    is Either.Right -> {
                        val (location: Location, catalogRewardsResponse: CatalogRewardsResponse) = it.value
                        this.location = location
                        catalogId = catalogRewardsResponse.id
                        withinClaimRadius = catalogRewardsResponse.withinClaimRadius ?: false
                        // Items without an id are dropped, and a null catalog id yields an empty
                        // list. Since getCount is then 0, getItem's non-null assertions are only
                        // reached after a result has set all three fields.
                        rewardItems = catalogId?.let {
                            catalogRewardsResponse.rewardItems?.filterNot { it.id == null } ?: emptyList()
                        } ?: emptyList()
                        // A new generation gives every page a new id, so FragmentPagerAdapter does
                        // not reuse fragments cached under the old ids.
                        generation++
                        notifyDataSetChanged()
                    }
                    // Errors are handled by CatalogRewardDetailFragment
                    is Either.Left -> {
                    }
                }
            }

    override fun getItem(position: Int): Fragment {
        return CatalogRewardPageFragment.newInstance(
                rewardItems[position],
                catalogId!!,
                location!!,
                withinClaimRadius!!
        )
    }

    override fun getCount(): Int = rewardItems.size

    /**
     * Puts the generation in the high 32 bits and the position in the low 32 bits. For example,
     * generation 2 at position 3 gives 0x200000003.
     */
    override fun getItemId(position: Int): Long = (generation.toLong() shl 32) or position.toLong()

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged remove every existing page rather than
     * keep any of them.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
