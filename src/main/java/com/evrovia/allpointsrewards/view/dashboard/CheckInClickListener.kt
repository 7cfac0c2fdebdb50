/*
 * Starts the check-in screen from the clicked view's context. A null view makes the click throw
 * before anything starts.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity

internal object CheckInClickListener : android.view.View.OnClickListener {
    override fun onClick(it: View?) {
        val aIntent = CheckInActivity
            .createIntent()

        it!!.context.startActivity(aIntent)
    }
}
