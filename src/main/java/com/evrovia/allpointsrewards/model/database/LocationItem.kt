/*
 * Common fields of the location entries that can be shown and chosen.
 */
package com.evrovia.allpointsrewards.model.database

import android.graphics.drawable.Drawable

interface LocationItem {
    var id: String
    var reference: String?
    var icon: Drawable?
    var title: String?
}
