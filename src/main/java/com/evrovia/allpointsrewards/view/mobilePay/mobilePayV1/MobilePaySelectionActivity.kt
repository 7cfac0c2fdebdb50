package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.getLearnMoreLink
import com.evrovia.allpointsrewards.core.config.getMobilePayLogo
import com.evrovia.allpointsrewards.core.config.isPayAtPumpAvailable
import com.evrovia.allpointsrewards.core.config.isPayInStoreAvailable
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarMixin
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
        toolbarMixin = ToolbarHolder(this)
        ToolbarMixin.onCreateToolbarMixin(this)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        GlideHelper.with(this)
            .load(getMobilePayLogo().nullIfBlank())
            .into(logo)

        // Both pay buttons stay in whatever visibility the layout gives them unless config enables
        // them; the click listeners are set either way.
        if (isPayAtPumpAvailable()) {
            payAtPump.visibility = View.VISIBLE
        }
        payAtPump.setOnClickListener { launchIntent(PayActivity.createIntent(Location.PUMP)) }

        if (isPayInStoreAvailable()) {
            payInStore.visibility = View.VISIBLE
        }
        payInStore.setOnClickListener { launchIntent(PayActivity.createIntent(Location.STORE)) }

        viewReceipts.setOnClickListener { launchIntent(ReceiptsActivity.createIntent()) }
        // Learn more opens directly, skipping the session check the other buttons go through.
        learnMore.setOnClickListener {
            // With no configured link an empty URL is passed rather than null.
            val intent = WebViewActivity.createUrlIntent(getLearnMoreLink() ?: "")
            startActivity(intent)
        }
    }

    // Without a session the user is sent to registration first, carrying the target intent along
    private fun launchIntent(intent: Intent) {
        if (AppPreferences.instance.hasSession()) {
            startActivity(intent)
        } else {
            startActivity(RegisterActivity.createIntent(intent))
        }
    }

    companion object {
        /**
         * Built from the application context, so callers need no Activity to create it.
         */
        fun createIntent() = Intent(AllPointRewardsApplication.getInstance(), MobilePaySelectionActivity::class.java)
    }

}
