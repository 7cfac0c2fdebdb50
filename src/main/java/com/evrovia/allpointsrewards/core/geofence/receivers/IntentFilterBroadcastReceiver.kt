/*
 * Turns location-provider change broadcasts into an Rx stream that code can observe through
 * providerChanges; other actions and null intents are ignored.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class IntentFilterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            providerChangedSubject.onNext(Unit)
        }
    }

    companion object {

        /**
         * Shared by every receiver instance; as a PublishSubject it replays nothing, so only
         * current subscribers see a change.
         */
        private val providerChangedSubject = PublishSubject.create<Unit>()

        fun providerChanges(): Observable<Unit> {
            return providerChangedSubject.hide()
        }
    }
}
