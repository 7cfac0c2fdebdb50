/*
 * Runs the pay screen for one location, pump or store, read from the extra that createIntent puts
 * on the launching intent. onCreate sets up the toolbar, callback registry and connectivity
 * holders and builds two ZiplineService clients from the application's normal and long network
 * setups. It then fills a PayCardsAdapter with that location's rows followed by a ToggleItem,
 * whose starting state comes from isAllCardsValid. Results for request code 0 feed the picked
 * indexes back into the adapter, selections are cleared on every start, and a dialog tagged
 * payDialog is dismissed on stop.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R
import kotlinx.android.synthetic.main.activity_pay.*

class PayActivity : BaseActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    // Assigned in onCreate and used later by onStart and onActivityResult, which run after it in
    // the lifecycle.
    lateinit var adapter: PayCardsAdapter

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    lateinit var location: Location
    // Both clients use the same service interface but come from the application's two network
    // setups, ziplineNetwork and ziplineLongNetwork.
    lateinit var ziplineService: ZiplineService
    lateinit var ziplineService60SecondTimeout: ZiplineService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        toolbarMixin = ToolbarHolder(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)


        ziplineService = (application as AllPointRewardsApplication)
            .ziplineNetwork
            .retrofit
            .create(ZiplineService::class.java)

        ziplineService60SecondTimeout = (application as AllPointRewardsApplication)
            .ziplineLongNetwork
            .retrofit
            .create(ZiplineService::class.java)

        // The cast throws if the intent lacks this extra, so the activity must be started with
        // createIntent or an intent that uses the same key.
        location = intent.getSerializableExtra("extraLocation") as Location
        onCreateToolbarMixin {
            setTitle(if (location == Location.PUMP) getString(R.string.pay_at_the_pump) else getString(R.string.pay_in_the_store))
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }


        // This is read after the title is set just above, so it holds the pump or store title
        // text; a null toolbar or title falls back to empty text.
        val paymentMethod = toolbar?.title?.toString() ?: ""
        adapter = when (location) {
            Location.PUMP -> {
                // The pump flow adds a SlotNumber row after the card option; in both branches the
                // toggle row is appended last.
                val items = listOf(
                    LocationPick(),
                    CardOption(R.drawable.mobile_pay_card, getString(R.string.mobile_pay_card_name)),
                    SlotNumber()
                )
                // This is computed from the rows before the toggle is appended, so the toggle
                // itself never takes part in the check.
                val enable = items.isAllCardsValid()
                PayCardsAdapter(
                    this,
                    this,
                    paymentMethod,
                    location,
                    ziplineService,
                    items + listOf(ToggleItem(enable))
                )
            }
            // Same as the pump case, but without the SlotNumber row.
            Location.STORE -> {
                val items = listOf(
                    LocationPick(),
                    CardOption(R.drawable.mobile_pay_card, getString(R.string.mobile_pay_card_name))
                )
                val enable = items.isAllCardsValid()
                PayCardsAdapter(
                    this,
                    this,
                    paymentMethod,
                    location,
                    ziplineService,
                    items + listOf(ToggleItem(enable))
                )
            }
        }
        pay.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback registry sees every result first, before the request-code handling below.
        onActivityResultLocation(requestCode, resultCode, data)
        when (requestCode) {
            // If data or an extra is missing, both indexes default to 0 before they reach the
            // adapter.
            0 -> if (resultCode == Activity.RESULT_OK) {
                val index = data?.getIntExtra("locationPickResult", 0) ?: 0
                val cardIndex = data?.getIntExtra("extraLocationCardPick", 0) ?: 0
                adapter.selectLocation(index, cardIndex)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    // Selections reset each time the screen becomes visible. Because onActivityResult is delivered
    // after onStart, a location picked on the picker screen is applied after this reset rather
    // than wiped by it.
    override fun onStart() {
        super.onStart()
        adapter.clearSelections()
    }

    // The dialog is dismissed allowing state loss, since the activity's state may already have
    // been saved by this point.
    override fun onStop() {
        super.onStop()
        (supportFragmentManager.findFragmentByTag("payDialog") as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss()
    }

    companion object {

        fun createIntent(location: Location) = Intent(AllPointRewardsApplication.instance, PayActivity::class.java)
            .putExtra("extraLocation", location)

        /**
         * As an enum it is Serializable, which lets createIntent put it straight into the intent
         * extra and onCreate read it back.
         */
        enum class Location {
            PUMP, STORE
        }
    }
}
