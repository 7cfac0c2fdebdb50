/*
 * Turns a location settings response into a Boolean for the dashboard's provider-change stream;
 * since every response maps to true, each successful check triggers a refresh.
 */
package com.evrovia.allpointsrewards.view.dashboard

import com.google.android.gms.location.LocationSettingsResponse
import io.reactivex.functions.Function

internal object LocationResultFilter : Function<LocationSettingsResponse, Boolean> {

    override fun apply(t: LocationSettingsResponse): Boolean = isValid(t)

    // Every location settings response is accepted
    fun isValid(result: LocationSettingsResponse): Boolean {
        return true
    }
}
