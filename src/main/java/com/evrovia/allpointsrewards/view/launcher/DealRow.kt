/*
 * Shows one deal in a list row. DealRow gives the row its layout and creates a DealViewHolder,
 * which looks up the row's child views once. bindViewHolder then fills those views from the held
 * DealDetailsResponse and sets a click handler that opens that deal's detail screen.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.getActivity
import com.evrovia.allpointsrewards.view.convertDistances
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R

data class DealRow(private val dealDetails: DealDetailsResponse) : ListItem() {

    /**
     * The key is the data-class hashCode, so it comes from dealDetails, and two rows with equal
     * details get the same key.
     */
    override fun getKey(): Int = hashCode()

    override fun getLayoutResId(): Int = R.layout.deal_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return DealViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {

        // The cast expects the holder that createViewHolder made; any other holder type throws
        // ClassCastException.
        val dealVH = holder as DealViewHolder

        // IsFavorite is nullable, so null is treated the same as false and hides the star.
        if (dealDetails.IsFavorite == true) {
            dealVH.favoriteStarView.visibility = View.VISIBLE
        } else
            dealVH.favoriteStarView.visibility = View.GONE

        dealVH.nameView.text = dealDetails.FeatureBox

        // The value description is only filled in when a feature box is shown
        dealVH.valueDescriptionView.text = null
        // A null DealName or an empty FeatureBox leaves the text cleared, so a reused holder never
        // shows an earlier deal's description.
        if (!dealDetails.FeatureBox.isNullOrEmpty())
            if (dealDetails.DealName != null)
                dealVH.valueDescriptionView.text = dealDetails.DealName

        // A blank ImageUrl is passed to the loader as null rather than as a blank string.
        GlideHelper.with(holder.itemView.context.getActivity()).load(dealDetails.ImageUrl.nullIfBlank()).into(dealVH.logoView)

        // A distance of "-1" means the distance is unknown
        if (!TextUtils.isEmpty(dealDetails.Distance) && dealDetails.Distance != "-1") {
            dealVH.distanceView.visibility = View.VISIBLE
            // The unit is added before conversion, so convertDistances gets the whole text; for
            // example, "2.5" becomes "2.5 mi".
            dealVH.distanceView.text = (dealDetails.Distance + " mi").convertDistances()
        } else {
            // A null or empty distance is hidden too, so a reused row never keeps an old distance.
            dealVH.distanceView.visibility = View.GONE
        }

        // The listener is replaced on each bind and captures this row's dealDetails.
        dealVH.view.setOnClickListener {
            val dealId = dealDetails.DealId
            // A deal with no DealId ignores the tap.
            if (dealId != null)
                it.context.startActivity(DealDetailScreen.getIntent(dealId))
        }
    }

    class DealViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.txtDealName)
        val valueDescriptionView: TextView = view.findViewById(R.id.txtDealValueDescrption)
        val distanceView: TextView = view.findViewById(R.id.txtDistanceFormDeal)
        val logoView: ImageView = view.findViewById(R.id.imgvDealLogo)

        val favoriteStarView: ImageView = view.findViewById(R.id.imgFavoriteStar)
    }
}
