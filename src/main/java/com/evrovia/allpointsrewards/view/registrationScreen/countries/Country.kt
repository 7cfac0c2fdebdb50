/*
 * Enumerates supported countries with an English name, two codes, a localized name resource, a
 * lazily built Pattern, a calling code and flag text. The localized name is looked up through a
 * Context on each call, so it follows that context's current resources.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.content.Context
import com.evrovia.ontherun.R
import java.util.regex.Pattern

enum class Country(
    val englishName: String,
    val code: String,
    val alpha3Code: String,
    private val stringResId: Int,
    val regex: Lazy<Pattern>,
    val callingCode: Int,
    val flag: String
) {

    /**
     * Calling codes are not unique: eight entries share 1, so a calling code alone cannot identify
     * a country; only Mexico (52) and Panama (507) differ.
     */
    UNITED_STATES("United States", "", "", R.string.united_states, lazyPattern(""), 1, ""),
    CANADA("Canada", "", "CAN", R.string.canada, lazyPattern(""), 1, ""),
    BAHAMAS("Bahamas", "", "", R.string.bahamas, lazyPattern(""), 1, ""),
    BERMUDA("Bermuda", "", "", R.string.bermuda, lazyPattern(""), 1, ""),
    GUAM("Guam", "", "", R.string.guam, lazyPattern(""), 1, ""),
    JAMAICA("Jamaica", "", "", R.string.jamaica, lazyPattern(""), 1, ""),
    MEXICO("Mexico", "", "", R.string.mexico, lazyPattern(""), 52, ""),
    PANAMA("Panama", "", "", R.string.panama, lazyPattern(""), 507, ""),
    PUERTO_RICO("Puerto Rico", "", "", R.string.puerto_rico, lazyPattern(""), 1, ""),
    TURKS_AND_CAICOS_ISLANDS("Turks and Caicos Islands", "", "", R.string.turks_and_caicos_islands, lazyPattern(""), 1, "");

    /**
     * Returns the localized name of Country
     */
    fun getLocalizedName(context: Context): String {
        // The string resource is resolved on every call rather than cached.
        return context.getString(stringResId)
    }
}
