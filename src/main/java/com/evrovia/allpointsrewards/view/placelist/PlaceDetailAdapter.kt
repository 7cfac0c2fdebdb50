/*
 * Binds a list of place records into RecyclerView rows and adds one footer row after the last
 * place. getItemViewType gives type 3 to the footer position and type 2 to every other position.
 * onCreateViewHolder then inflates the supplied row layout at a fixed 102dp height for type 2, and
 * the footer layout for any other type. onBindViewHolder fills only PlaceViewHolder rows: it loads
 * the logo and fuel icon through GlideHelper, sets the fuel price display and stores the position
 * in the row tag. A row click goes to this adapter's onClick, which reads that tag and passes it
 * to the listener set by setOnItemClickListener.
 */
package com.evrovia.allpointsrewards.view.placelist

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.convertDistances
import com.evrovia.allpointsrewards.view.dpToPixels
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.useHtmlOrFallback
import com.evrovia.allpointsrewards.view.placelist.holder.FooterViewHolder
import com.evrovia.allpointsrewards.view.placelist.holder.PlaceViewHolder
import com.evrovia.ontherun.R
import java.net.URI
import java.net.URL

class PlaceDetailAdapter(
    private val activity: FragmentActivity,
    private val layoutId: Int,
    private val placeDetailList: List<PlaceDetailsResponse>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * This stays null until setOnItemClickListener is called, and clicks before then do nothing.
     */
    private var onItemClickListener: ((View, Int) -> Unit)? = null

    /**
     * With n places the footer sits at index n: for example, 3 places put places at 0 to 2 and the
     * footer at 3. With an empty list, position 0 is the footer.
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == placeDetailList.size
    }

    /**
     * An empty list still yields one row, which is the footer alone.
     */
    override fun getItemCount(): Int {
        // One extra row for the footer
        return placeDetailList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: RecyclerView.ViewHolder =
            if (viewType == 2) {
                val row = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                // This replaces the inflated row's own layout params, so its height is fixed
                // whatever the layout file declares.
                applyLayoutParams(row)
                PlaceViewHolder(row)
            } else {
                val footer = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recycle_footer_view, parent, false)
                FooterViewHolder(footer)
            }
        return (view)
    }

    override fun onClick(view: View) {
        // The tag holds the position stored during onBindViewHolder, so the listener gets the
        // position as of the last bind.
        onItemClickListener?.invoke(view, view.tag as Int)
    }

    fun setOnItemClickListener(onItemClickListener: (View, Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * These are RelativeLayout params with full width and a height of 102dp converted to pixels
     * and truncated to an Int.
     */
    private fun applyLayoutParams(row: View?) {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            102e0f.dpToPixels().toInt()
        )
        if (row != null) row.layoutParams = params
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is PlaceViewHolder) {
            if (holder.nameView != null) holder.nameView.text =
                placeDetailList[position].PlaceName
            // The trim drops leading and trailing characters up to and including space, which
            // covers control characters as well. A null Address1 stays null.
            val address = placeDetailList[position].Address1?.trim { it <= ' ' }
                ?: placeDetailList[position].Address1
            // The city is appended after a comma only when it is non-empty, for example "12 Main
            // St" and "Dayton" become "12 Main St, Dayton".
            if (holder.addressView != null) holder.addressView.text =
                if (!TextUtils.isEmpty(placeDetailList[position].City)) address + ", " + placeDetailList[position].City else address
            val isFavorite = placeDetailList[position].IsFavorite
            // A null IsFavorite counts as not a favorite. INVISIBLE keeps the star's space in the
            // layout.
            if (isFavorite != null && isFavorite) {
                if (holder.favoriteView != null) holder.favoriteView.visibility =
                    View.VISIBLE
            } else {
                if (holder.favoriteView != null) holder.favoriteView.visibility =
                    View.INVISIBLE
            }
            // Clearing the recycled logo first keeps a row with no image from showing the logo of
            // the place bound before it.
            if (holder.logoView != null) holder.logoView.setImageDrawable(null)
            if (!placeDetailList[position].ImageName.isNullOrBlank()) {
                // A malformed URL throws here and is caught, so the logo stays cleared.
                try {
                    // Rebuild the URL through URI so that unsafe characters get encoded
                    val encodedImageUrl0 = placeDetailList[position].ImageName
                    val url0 = URL(encodedImageUrl0)
                    // The multi-argument URI constructor quotes illegal characters, so a space in
                    // the path becomes %20.
                    val url = URI(
                        url0.protocol,
                        url0.userInfo,
                        url0.host,
                        url0.port,
                        url0.path,
                        url0.query,
                        url0.ref
                    ).toURL()
                    if (holder.logoView != null) {
                        GlideHelper.with(activity)
                            .load(url.toString().nullIfBlank())
                            .into(holder.logoView)
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            // A non-blank price goes to bindFuelPrice. Otherwise the price and its layout are
            // hidden but keep their space.
            if (!placeDetailList[position].FuelPrice.isNullOrBlank()) {
                bindFuelPrice(placeDetailList[position], holder)
            } else {
                if (holder.fuelPriceView != null) holder.fuelPriceView.visibility =
                    View.INVISIBLE
                // The dollar view is GONE instead of INVISIBLE, so it takes no space.
                if (holder.dollarView != null) holder.dollarView.visibility = View.GONE
                if (holder.fuelPriceLayout != null) holder.fuelPriceLayout.visibility =
                    View.INVISIBLE
            }
            // The icon follows a priority: the brand icon URL first, then the default fuel
            // drawable, but only when a price exists, and otherwise the icon and flipper are
            // hidden.
            if (!placeDetailList[position].FuelBrandIcon.isNullOrBlank()) {
                if (holder.fuelIconView != null) GlideHelper.with(activity)
                    .load(placeDetailList[position].FuelBrandIcon.nullIfBlank())
                    .into(holder.fuelIconView)
                if (holder.fuelIconView != null) holder.fuelIconView.visibility =
                    View.VISIBLE
                if (holder.fuelIconFlipper != null) holder.fuelIconFlipper.visibility =
                    View.VISIBLE
            } else if (!placeDetailList[position].FuelPrice.isNullOrBlank()) {
                if (holder.fuelIconView != null) {
                    holder.fuelIconView.setImageDrawable(null)
                    holder.fuelIconView.setImageResource(R.drawable.ic_default_list_fuel)
                }
                if (holder.fuelIconView != null) holder.fuelIconView.visibility =
                    View.VISIBLE
                if (holder.fuelIconFlipper != null) holder.fuelIconFlipper.visibility =
                    View.VISIBLE
            } else {
                if (holder.fuelIconView != null) holder.fuelIconView.visibility =
                    View.INVISIBLE
                if (holder.fuelIconFlipper != null) holder.fuelIconFlipper.visibility =
                    View.INVISIBLE
            }
            // A null Distance leaves the text as it was from the previous bind, and "-1" in any
            // case blanks it.
            if (placeDetailList[position].Distance != null) {
                if (placeDetailList[position].Distance != null && !placeDetailList[position].Distance.equals(
                        "-1",
                        ignoreCase = true
                    )
                ) {
                    // For example "2.5" plus the mi string is joined with a space, then passed
                    // through convertDistances.
                    if (holder.distanceView != null) holder.distanceView.text =
                        (placeDetailList[position].Distance + " " + activity.getString(R.string.mi)).convertDistances()
                } else {
                    if (holder.distanceView != null) holder.distanceView.text = ""
                }
            }
            // The distance view is made visible in every branch, even when its text is empty.
            if (holder.distanceView != null) holder.distanceView.visibility = View.VISIBLE
            // onClick reads this tag back, and the adapter itself is the click listener for every
            // place row.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener(this)
        }
    }

    /**
     * Views change in both branches; the dollar view is shown only for plain text.
     */
    private fun bindFuelPrice(
        place: PlaceDetailsResponse,
        viewHolder: PlaceViewHolder
    ) {
        // useHtmlOrFallback picks one callback from FuelPrice. The HTML branch shows the value it
        // passes in, and the plaintext branch shows the raw FuelPrice.
        useHtmlOrFallback(place.FuelPrice, ifHasHtml = { html ->
            viewHolder.fuelPriceView?.text = html
            viewHolder.fuelPriceView?.visibility = View.VISIBLE
            viewHolder.dollarView?.visibility = View.GONE
            viewHolder.fuelPriceLayout?.visibility = View.VISIBLE
        }, ifHasPlaintext = {
            viewHolder.fuelPriceView?.text = place.FuelPrice
            viewHolder.fuelPriceView?.visibility = View.VISIBLE
            viewHolder.dollarView?.visibility = View.VISIBLE
            viewHolder.fuelPriceLayout?.visibility = View.VISIBLE
        })
    }

    /**
     * The 2 and 3 here must match the check in onCreateViewHolder, which tests only for 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) 3 else 2
    }
}
