/*
 * Shows one featured deal as a carousel image that opens the deal's detail screen when tapped.
 * Identity comes from the wrapped FeaturedDealsEntity: equality, the hash and the list key all
 * derive from it.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.ontherun.R

class CarouselFeaturedDealsItem(
    private val featuredDeals: FeaturedDealsEntity
) : ListItem() {

    /**
     * hashCode is overridden to return featuredDeals.hashCode(), and featuredDeals is set before
     * this initializer runs. The key is therefore that hash as text: if it were 42, the key would
     * be "42". Equal deals share a key.
     */
    private val itemId = hashCode().toString()

    override fun getKey(): String = itemId

    override fun getLayoutResId(): Int = R.layout.carousel_featured_deal_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return FeaturedDealViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as FeaturedDealViewHolder
        // No override size is applied here, unlike the banner and billboard rows; the image is
        // only center-cropped and loaded at high priority.
        GlideHelper.with(AllPointRewardsApplication.getInstance())
            .load(featuredDeals.imageUrl)
            .centerCrop()
            .priority(Priority.HIGH)
            .into(holder.imageView)
        // Set on every bind, replacing any listener a recycled view held for an earlier deal; the
        // intent is built at tap time from this item's dealId.
        holder.itemView.setOnClickListener { view ->
            val intent = DealDetailScreen.getIntent(featuredDeals.dealId)
            view.context.startActivity(intent)
        }
    }

    class FeaturedDealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.featured_deal_image_view)!!
    }

    //region equals, hashCode and toString
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarouselFeaturedDealsItem) return false

        if (featuredDeals != other.featuredDeals) return false

        return true
    }

    override fun hashCode(): Int {
        return featuredDeals.hashCode()
    }

    override fun toString(): String {
        return "CarouselFeaturedDealsItem(featuredDeals=$featuredDeals)"
    }
    //endregion
}
