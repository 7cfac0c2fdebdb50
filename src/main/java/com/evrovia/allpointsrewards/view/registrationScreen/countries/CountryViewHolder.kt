/*
 * Caches a country row's three TextView lookups so recycled rows reuse them instead of searching
 * again.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.view.View
import android.widget.TextView
import com.evrovia.ontherun.R

internal class CountryViewHolder(view: View) {
    val flagView = view.findViewById<TextView>(R.id.flag)
    val nameView = view.findViewById<TextView>(R.id.country_name)
    val callingCodeView = view.findViewById<TextView>(R.id.country_calling_code)
}
