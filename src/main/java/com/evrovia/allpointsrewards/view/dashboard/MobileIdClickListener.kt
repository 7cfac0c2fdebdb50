/*
 * Handles a tap on the mobile ID tile. When the stored preferences report a session, the mobile ID
 * fragment is shown inside the hosting activity's drawer layout. Otherwise registration starts,
 * with the wrapped mobile ID intent passed as its next intent.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.view.View
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R

internal object MobileIdClickListener : android.view.View.OnClickListener {
    override fun onClick(it: View?) {

        it!!.context.getAppCompatActivity().run {
            if (AppPreferences.hasSession) {
                showMobileIdFragment(
                    this,
                    R.id.drawer_layout
                )
            } else {
                startActivity(
                    RegisterActivity
                        .withNextIntent(MobileIdActivity.wrapIntent(null as Intent?))
                )
            }
        }
    }
}
