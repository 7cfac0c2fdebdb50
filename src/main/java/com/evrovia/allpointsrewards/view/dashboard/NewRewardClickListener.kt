/*
 * Opens the new-reward screen with the transition animation suppressed, launched from the clicked
 * view's context. A null view makes the click throw.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.view.View
import com.evrovia.allpointsrewards.view.launcher.NewRewardActivity

internal object NewRewardClickListener : android.view.View.OnClickListener {
    override fun onClick(it: View?) {
        val aIntent = NewRewardActivity
            .createIntent()
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

        it!!.context.startActivity(aIntent)
    }
}
