/*
 * Keeps the more accurate of two locations, meaning the one with the smaller accuracy value; on a
 * tie it returns the second.
 */
package app.callbacks

import android.location.Location
import io.reactivex.functions.BiFunction

object LocationAccuracyComparator : BiFunction<Location, Location, Location> {
    override fun apply(t1: Location, t2: Location): Location {
        if (t1.accuracy < t2.accuracy) {
            return t1
        } else {
            return t2
        }
    }
}
