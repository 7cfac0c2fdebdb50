/*
 * Backs a ViewPager with one page per catalog reward media entry. instantiateItem inflates a page
 * into the container and starts a Glide load of the entry's url, made https, into its image view.
 * The page view itself is the key object: isViewFromObject compares it by identity and destroyItem
 * removes it.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.CatalogRewardMedia
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.ontherun.R

/**
 * One page per media entry of a catalog reward, each showing the entry's url as an image.
 */
class CatalogRewardPagerAdapter(
    private val fragment: Fragment,
    private val media: Array<CatalogRewardMedia>
) : PagerAdapter() {
    override fun getCount(): Int = media.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = fragment.layoutInflater.inflate(R.layout.fragment_reward_image, container, false)
        container.addView(view)
        GlideHelper.with(fragment)
            .load(ensureHttps(media[position].url))
            .into(view.findViewById<ImageView>(R.id.reward_image))
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page
}
