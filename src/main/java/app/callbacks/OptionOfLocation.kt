/*
 * Wraps each location in Option.some; askLocationMaybe supplies Option.none for the empty case.
 */
package app.callbacks

import android.location.Location
import app.option.Option
import io.reactivex.functions.Function

object OptionOfLocation : Function<Location, Option<Location>> {
    override fun apply(t: Location): Option<Location> {
        return Option.some(t)
    }
}
