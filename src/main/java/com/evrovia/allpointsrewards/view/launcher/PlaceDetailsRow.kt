/*
 * A list row that shows one place: its image, name, formatted phone, a multi-line address and
 * optional fuel icon and price. createViewHolder builds an inner holder that looks up its views
 * once. bindViewHolder copies this row's place into the holder and then calls bind, which fills
 * every view from that place.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.formatPhoneNumber
import app.rx.curry
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryLookup
import com.evrovia.allpointsrewards.view.useHtmlOrFallback
import com.evrovia.ontherun.R

data class PlaceDetailsRow(
    val placeDetails: PlaceDetailsResponse

) : ListItem() {

    /**
     * Inner class, so each holder keeps a reference to the row that created it. Its placeDetails
     * starts as that row's value, but bindViewHolder replaces it before each bind.
     */
    inner class PlaceDetailsViewHolder(private val rowView: View) : RecyclerView.ViewHolder(rowView) {
        var placeDetails: PlaceDetailsResponse = this@PlaceDetailsRow.placeDetails
        private val dealPlaceImage: ImageView = itemView.findViewById(R.id.imgDealPlaces)
        private val fuelIconImage: ImageView = itemView.findViewById(R.id.imgFuelIcon)
        private val fuelPriceText: TextView = itemView.findViewById(R.id.fuelPriceText)
        private val placeNameText: TextView = itemView.findViewById(R.id.txtPlacesName)
        private val addressText: TextView = itemView.findViewById(R.id.txtPlacesAddress)
        private val phoneText: TextView = itemView.findViewById(R.id.txtPlacePhoneNumber)

        fun bind() {
            val context = itemView.context
            val activity = context.getAppCompatActivity()
            GlideHelper.with(activity).load(nullIfBlank(placeDetails.ImageName)).into(dealPlaceImage)

            // Phone is only shown formatted when the place's country is known
            phoneText.text = placeDetails.Phone?.let { phone ->
                placeDetails.Country?.let { countryIso ->
                    CountryLookup.findCountry(countryIso)?.let { country ->
                        (::formatPhoneNumber).curry()(country).invoke(phone)
                    }
                }
            }
            placeNameText.text = placeDetails.PlaceName

            // Each part is appended only when it is non-null. For example, "1 Main", "Springfield"
            // and "IL" give "1 Main,\nSpringfield, IL". A null Address1 makes the text start with
            // ",\n".
            val stringBuffer = StringBuffer()
            if (placeDetails.Address1 != null) stringBuffer.append(placeDetails.Address1)
            if (placeDetails.City != null) stringBuffer.append(",\n" + placeDetails.City)
            if (placeDetails.State != null) stringBuffer.append(", " + placeDetails.State)

            addressText.text = stringBuffer
            // A field counts as empty when it is null or blank. When all three fuel fields are
            // empty, the fuel views are not touched.
            if ((placeDetails.FuelBrandIcon?.isBlank() != false) && (placeDetails.FuelType?.isBlank() != false) && (placeDetails.FuelPrice?.isBlank() != false)
            ) {
            } else {
                // The brand icon is loaded only when it is non-null and not blank.
                if ((placeDetails.FuelBrandIcon?.isBlank() == false)) GlideHelper.with(activity).load(nullIfBlank(placeDetails.FuelBrandIcon)).into(fuelIconImage)
                useHtmlOrFallback(placeDetails.FuelPrice,
                    ifHasHtml = {
                        fuelPriceText.text = it
                        if (placeDetails.FuelBrandIcon?.isBlank() == true) {
                            // isBlank() == true needs a non-null but blank icon, so a null icon
                            // never gets this default drawable.
                            fuelIconImage.setImageResource(R.drawable.ic_default_list_fuel)
                        }
                    },
                    ifHasPlaintext = {
                        fuelPriceText.text = placeDetails.FuelPrice
                    })
            }
        }
    }
    override fun getLayoutResId() = R.layout.place_details_list_item
    /**
     * The data-class hash comes from placeDetails, so two rows with equal details share a key.
     */
    override fun getKey() = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return PlaceDetailsViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as PlaceDetailsViewHolder
        // The holder may have been bound to another row before, so it takes this row's details
        // before bind runs.
        holder.placeDetails = placeDetails
        holder.bind()
    }
}
