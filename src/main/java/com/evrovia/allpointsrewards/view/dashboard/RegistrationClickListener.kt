/*
 * Starts the registration screen from the clicked view's context with default launch flags. A null
 * view makes the click throw.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity

internal object RegistrationClickListener : android.view.View.OnClickListener {
    override fun onClick(it: View?) {
        val aIntent = RegisterActivity
            .createIntent()

        it!!.context.startActivity(aIntent)
    }
}
