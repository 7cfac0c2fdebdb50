/*
 * Turns the location-settings task into a Single, emitting the response on success and otherwise
 * failing with the task's exception, which checkLocationSettingsMaybe inspects for a
 * ResolvableApiException.
 */
package app.callbacks

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.SingleEmitter

class SettingsCheckListener(private val task: Task<LocationSettingsResponse>, private val emitter: SingleEmitter<LocationSettingsResponse>) : OnCompleteListener<LocationSettingsResponse> {
    override fun onComplete(completedTask: Task<LocationSettingsResponse>) {
        if (task.isSuccessful) {
            emitter.onSuccess(task.result!!)
        } else {
            emitter.onError(task.exception!!)
        }
    }
}
