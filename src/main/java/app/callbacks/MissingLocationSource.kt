/*
 * Fails every subscriber immediately with ActivityException, so an empty location lookup becomes
 * an error.
 */
package app.callbacks

import android.location.Location
import io.reactivex.SingleObserver
import io.reactivex.SingleSource

object MissingLocationSource : SingleSource<Location> {
    override fun subscribe(observer: SingleObserver<in Location>) {
        observer.onError(ActivityException())
    }
}
