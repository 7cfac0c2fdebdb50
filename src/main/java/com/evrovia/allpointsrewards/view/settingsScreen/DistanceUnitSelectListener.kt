package com.evrovia.allpointsrewards.view.settingsScreen

import android.view.View
import com.evrovia.allpointsrewards.view.setMetricSelected

internal object DistanceUnitSelectListener : (View?, Entry) -> Unit {

    override fun invoke(view: View?, item: Entry) {
        // Only position 1 turns metric on; any other position selects miles.
        setMetricSelected(item.position == 1)
    }
}
