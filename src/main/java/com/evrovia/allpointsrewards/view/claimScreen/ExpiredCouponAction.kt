/*
 * Holds the two actions used by ClaimFragment's expired dialog: a function object that does
 * nothing, and a button listener that finishes the given activity.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity

sealed class ExpiredCouponAction {
    object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }

    class FinishActivityListener(private val activity: FragmentActivity) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.finish()
        }
    }
}
