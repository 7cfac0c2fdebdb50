/*
 * Shows the mobile-pay menu screen. It loads a configured logo, shows the pump and in-store pay
 * buttons only when their config flags are on, and offers a receipts entry and a learn-more web
 * link. The pay and receipt buttons go through launchIntent, which sends users without a session
 * to registration with the target intent attached. The learn-more link opens directly, with no
 * session check. The toolbar holder is assigned before onCreateToolbarMixin runs.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.isMobilePayAtPumpEnabled
import com.evrovia.allpointsrewards.core.config.isMobilePayInStoreEnabled
import com.evrovia.allpointsrewards.core.config.learnMoreLink
import com.evrovia.allpointsrewards.core.config.mobilePayLogo
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity.Companion.Location
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts.ReceiptsActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import kotlinx.android.synthetic.main.activity_mobile_pay.*

class MobilePaySelectionActivity : BaseActivity(), SessionProvider {

    override lateinit var toolbarMixin: ToolbarHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_pay)
        // Set here so the lateinit toolbar holder exists before onCreateToolbarMixin is called.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // A blank logo setting is turned into null by nullIfBlank before it is handed to the image
        // loader.
        GlideHelper.with(this)
            .load(nullIfBlank(mobilePayLogo))
            .into(logo)

        // This only ever makes the button visible; when the flag is off, the button keeps the
        // layout's visibility. The click listener below is attached either way.
        if (isMobilePayAtPumpEnabled) {
            payAtPump.visibility = View.VISIBLE
        }
        payAtPump.setOnClickListener { launchIntent(PayActivity.createIntent(Location.PUMP)) }

        if (isMobilePayInStoreEnabled) {
            payInStore.visibility = View.VISIBLE
        }
        payInStore.setOnClickListener { launchIntent(PayActivity.createIntent(Location.STORE)) }

        viewReceipts.setOnClickListener { launchIntent(ReceiptsActivity.newIntent()) }
        learnMore.setOnClickListener {
            // Unlike the buttons above, this skips launchIntent's session check; a null link is
            // replaced by a fallback string.
            val intent = WebViewActivity.createUrlIntent(learnMoreLink ?: "")
            startActivity(intent)
        }
    }

    // Without a session the user is sent to registration first, carrying the target intent along
    private fun launchIntent(intent: Intent) {
        if (AppPreferences.hasSession) {
            startActivity(intent)
        } else {
            startActivity(RegisterActivity.withNextIntent(intent))
        }
    }

    companion object {
        /**
         * Built from the application instance rather than an activity, so callers need no context
         * of their own.
         */
        fun createIntent() = Intent(AllPointRewardsApplication.instance, MobilePaySelectionActivity::class.java)
    }

}
