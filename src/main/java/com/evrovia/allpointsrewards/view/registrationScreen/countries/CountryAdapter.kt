/*
 * Adapts an array of countries into rows showing the flag text, the localized name and the calling
 * code prefixed with "+". Rows are recycled: a CountryViewHolder is kept in each view's tag, so
 * reused views skip the findViewById lookups. Item ids are simply positions.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.evrovia.ontherun.R

internal class CountryAdapter(
    private val context: Context,
    private val countries: Array<Country>
) : BaseAdapter() {

    override fun getCount(): Int = countries.size

    override fun getItem(position: Int): Any = countries[position]

    /**
     * Ids equal positions, so they identify rows only while the array stays unchanged.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new view gets a fresh holder in its tag; a recycled view must have come from this
        // adapter, or the tag cast fails.
        val (view, holder) = when (convertView) {
            null -> {
                val inflatedView = LayoutInflater.from(context).inflate(R.layout.view_drop_down_country_flag, parent, false)
                val holder = CountryViewHolder(inflatedView)
                inflatedView.tag = holder
                inflatedView to holder
            }
            else -> convertView to convertView.tag as CountryViewHolder
        }
        val country = getItem(position) as Country
        holder.flagView.text = country.flag
        holder.nameView.text = country.getLocalizedName(context)
        // Panama, for example, shows "+507".
        holder.callingCodeView.text = "+${country.callingCode}"
        return view
    }
}
