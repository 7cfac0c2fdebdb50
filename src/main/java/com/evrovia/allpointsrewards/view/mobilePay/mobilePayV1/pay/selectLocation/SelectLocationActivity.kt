/*
 * Lists store locations taken from its launch intent and returns the chosen index to the caller.
 * start packs the list, the current pick and a card pick index into extras, and onCreate reads
 * them back and hands them to LocationAdapter. On back, the result is RESULT_OK with the adapter's
 * position and the card pick only when the selection changed, otherwise RESULT_CANCELED.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.StoreLocation
import com.evrovia.ontherun.R
import kotlinx.android.synthetic.main.activity_select_location.*

class SelectLocationActivity : BaseActivity(), SessionProvider {
    // The pick passed in at launch, kept to compare against on exit.
    private var selectedIndex = 0
    lateinit var adapter: LocationAdapter
    override lateinit var toolbarMixin: ToolbarHolder

    override fun onBackPressed() {
        // Example: launched with pick 2, the user taps row 4 and the result is OK with 4; tapping
        // back to row 2 first gives CANCELED.
        if (selectedIndex != adapter.selectedPosition) {
            // The card pick comes back unchanged from the launch intent, or 0 if it was missing.
            setResult(Activity.RESULT_OK, Intent().putExtra("locationPickResult", adapter.selectedPosition).putExtra(
                "extraLocationCardPick", intent?.getIntExtra("extraLocationCardPick", 0)))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // setResult must run before this call, which finishes the activity and delivers the
        // result.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { setTitle(getString(R.string.select_location)) }
        // Toolbar navigation goes through onBackPressed, so it sets the same result as the back
        // key.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Entries that are not StoreLocation are dropped, and a missing extra gives an empty list.
        val locationList = intent?.getParcelableArrayExtra(
            "extraLocationList")?.filterIsInstance<StoreLocation>()
            ?: emptyList()
        selectedIndex = intent?.getIntExtra("extraLocationPick", 0) ?: 0
        adapter = LocationAdapter(locationList, selectedIndex)
        locations.adapter = adapter
    }

    companion object {
        fun start(activity: Activity, location: ArrayList<StoreLocation>, pickIndex: Int, cardPickIndex: Int, requestCode:Int) {
            activity.startActivityForResult(Intent(AllPointRewardsApplication.instance,SelectLocationActivity::class.java)
                    .putExtra("extraLocationList", location.toTypedArray())
                    .putExtra("extraLocationPick", pickIndex)
                    .putExtra("extraLocationCardPick", cardPickIndex)
                ,requestCode)
        }
    }
}
