/*
 * Gives deal types a default claimIt flow driven by their print, discount and claimability flags.
 * It acts only when the device is within store radius. It then shows one of two non-cancelable
 * dialogs: a notice that closes the activity for already printed deals, or a confirmation that
 * starts the given intent and finishes the activity.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R

interface ClaimItInterface {
    val InfoText: String?
    val IsDiscountable: Boolean?
    val PushToPrint: Boolean?
    val IsClaimable: Boolean?
    val IsPrinted: Boolean?
    val PrintMessage: String?
    fun claimIt(activity: Activity, intent: Intent, loginRequired: Boolean?, dealClaimability: DealClaimability) {

        // A null or false radius flag ends the call silently, with no dialog.
        if(dealClaimability.IsDeviceWithinStoreRadius != true) return

        // Null flags count as false, so a deal without print data falls into the second branch.
        val _pushToPrint  = PushToPrint ?: false
        val _isDiscountable  = IsDiscountable ?: false
        val _isPrinted  = IsPrinted ?: false
        val _isClaimable  = IsClaimable ?: false

        // Example: PushToPrint true and IsPrinted true shows PrintMessage with only OK, which just
        // finishes the activity.
        if((_pushToPrint || _isDiscountable) && _isPrinted) {

            val applyDialog = AlertDialog.Builder(activity)
            applyDialog.setMessage(PrintMessage)
            applyDialog.setPositiveButton(activity.getString(R.string.ok)){ _, _ ->
                activity.finish()
            }
            applyDialog.setCancelable(false)
            applyDialog.show()
        }
        else {

            // Ask for confirmation only on claimable deals that are neither push-to-print nor discountable
            val showExtraMessage = when {
                _isClaimable && !_pushToPrint && !_isDiscountable -> true
                else -> false
            }

            val applyDialog = AlertDialog.Builder(activity)
            applyDialog.setTitle(if (showExtraMessage) activity.getString(R.string.are_you_sure) else null)
            applyDialog.setMessage(InfoText)
            applyDialog.setPositiveButton(if (showExtraMessage) activity.getString(R.string.use_now) else activity.getString(R.string.continue_text)) { _, _ ->
                val applyNowIntent =
                if (loginRequired == true) {
                       // A null loginRequired counts as not required, and the original intent is
                       // started directly.
                       RegisterActivity.withNextIntent(intent)
                     } else
                    intent

                activity.startActivity(applyNowIntent)
                activity.finish()
            }
            // Cancel only dismisses the dialog, so the activity stays open.
            applyDialog.setNegativeButton(activity.getString(R.string.cancel), null)
            applyDialog.setCancelable(false)
            applyDialog.show()
        }
    }
}
