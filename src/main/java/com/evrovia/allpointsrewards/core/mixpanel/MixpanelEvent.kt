/*
 * Lists the analytics events the app tracks, each with the label that is sent as the event name.
 * Sending an event queues a one-off WorkManager job whose input holds the send action, the label
 * and any extra properties, and MixpanelWorker handles that job.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelWorker.Companion.ACTION_MIXPANEL_SEND

enum class MixpanelEvent(val label: String) {
    OfferViewed("Offer Viewed"),
    PlaceViewed("Place Viewed"),
    AppLaunch("App Launch"),
    SignUp("Sign Up"),
    SignIn("Sign In"),
    SignOut("Sign Out"),
    ProfileUpdate("Profile Update"),
    OnboardingViewed("Onboarding Viewed"),
    HomescreenNotificationClicked("Home Screen Notification Clicked"),
    PushNotificationClicked("Notification Clicked"),
    GameOverlay("Game Viewed"),
    Feedback("Left Feedback"),
    FeedbackRequest("Feedback Request"),
    MobileIdViewed("Mobile ID Viewed"),
    VoltageCup("Voltage Cup Triggered"),
    PlaceRegionEntered("Place Region Entered");

    companion object {
        /**
         * Matches labels ignoring case, so the worker can turn a stored label back into its
         * constant. A null or unknown label gives null.
         */
        fun findByLabel(label: String?) = if (label == null) null else values().find { it.label.equals(label, true) }
    }

    @Suppress("ComplexMethod")
    fun send(data: Map<String, Any?>? = null) {
        val map = mutableMapOf<String, Any?>(
            "sync" to ACTION_MIXPANEL_SEND,
            "event" to label,
        )
        // Caller data is added after the fixed keys, so a caller that passes "sync" or "event"
        // replaces them.
        if (data != null) {
            map.putAll(data)
        }

        val work: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(MixpanelWorker::class.java)
                .setInputData(Data.Builder().putAll(map).build())
                .addTag("Mixpanel")
                .build()
        // Tracking happens later on a background worker, not during this call.
        WorkManager.getInstance().enqueue(work)
    }

}
