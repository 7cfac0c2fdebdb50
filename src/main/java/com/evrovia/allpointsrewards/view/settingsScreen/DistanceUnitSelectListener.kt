package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View
import com.evrovia.allpointsrewards.view.setMetricSelected

internal object DistanceUnitSelectListener : (View?, Item) -> Unit {

    override fun invoke(view: View?, item: Item) {
        // Only id 1 turns metric on; any other id selects miles.
        setMetricSelected(item.id == 1)
    }
}
