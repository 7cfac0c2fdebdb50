/*
 * Discards the settings response, so a passed settings check becomes plain Unit.
 */
package app.callbacks

import com.google.android.gms.location.LocationSettingsResponse
import io.reactivex.functions.Function

object SettingsResponseIgnorer : Function<LocationSettingsResponse, Unit> {
    override fun apply(t: LocationSettingsResponse) = Unit
}
