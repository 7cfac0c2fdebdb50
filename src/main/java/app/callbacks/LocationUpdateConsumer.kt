/*
 * Enqueues every location it receives through the update worker's enqueueLocationUpdate;
 * getLocationMaybe calls it for each emitted fix.
 */
package app.callbacks

import android.location.Location
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelUpdateLocationWorker
import io.reactivex.functions.Consumer

object LocationUpdateConsumer : Consumer<Location> {
    override fun accept(v: Location) {
        MixpanelUpdateLocationWorker.enqueueLocationUpdate(v)
    }
}
