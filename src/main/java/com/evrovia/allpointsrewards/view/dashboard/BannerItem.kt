/*
 * Shows one dashboard banner as an image-only list row with no click handling. The list asks the
 * item for its key, layout and view holder, then binds the holder it created. Two items are equal
 * when they wrap equal banners, while the key uses only the banner's id.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R

class BannerItem(
    private val banner: Dashboard.Banner
) : ListItem() {

    /**
     * Read once at construction and returned by getKey, so rows for banners with the same id share
     * a key even when other banner fields differ.
     */
    private val itemId = banner.id

    override fun getKey(): String = itemId

    override fun getLayoutResId(): Int = R.layout.banner_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return BannerViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as BannerViewHolder
        holder.imageView.setHorizontalBias(banner.image.width, banner.image.height)
        // Requests the image at the banner's own width and height, center-cropped and at high
        // priority, into the holder's image view.
        GlideHelper.with(AllPointRewardsApplication.getInstance())
            .load(banner.image.url.nullIfBlank())
            .override(banner.image.width, banner.image.height)
            .centerCrop()
            .priority(Priority.HIGH)
            .into(holder.imageView)
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.banner_image_view)!!
    }

    //region equals, hashCode, toString
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerItem) return false

        if (banner != other.banner) return false

        return true
    }

    override fun hashCode(): Int {
        return banner.hashCode()
    }

    override fun toString(): String {
        return "BannerItem(banner=$banner)"
    }
    //endregion
}
