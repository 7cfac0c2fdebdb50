/*
 * Holds one location suggestion as a LocationItem, with empty-string or null defaults for every
 * field.
 */
package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable

data class AutocompleteLocationItem(
        override var id: String = "",
        override var reference: String? = "",
        override var icon: Drawable? = null,
        override var title: String? = ""
) : LocationItem
