/*
 * Returns the messaging token for the sender ID read from the app's string resources, requested
 * with the "FCM" scope; getFcmToken simply delegates to fetchFcmToken.
 */
package com.evrovia.allpointsrewards.core.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

object FcmTokenProvider {

    fun getFcmToken(): String? {
        return fetchFcmToken()
    }

    private fun fetchFcmToken(): String? {
        return FirebaseInstanceId.getInstance().getToken(AllPointRewardsApplication.getInstance()
                .getString(R.string.gcm_defaultSenderId), "FCM")
    }
}
