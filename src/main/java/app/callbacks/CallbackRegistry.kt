package app.callbacks

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.MaybeEmitter

/**
 * Holds separate sets of location settings, permission and rationale emitters tied to one activity.
 */
class CallbackRegistry(val activity: AppCompatActivity) {

    /**
     * Sets ignore duplicate registrations and keep no defined order.
     */
    val locationSettingsEmitters: MutableSet<MaybeEmitter<Unit>> = mutableSetOf()
    val locationPermissionEmitters: MutableSet<MaybeEmitter<Unit>> = mutableSetOf()
    val locationRationaleEmitters: MutableSet<MaybeEmitter<Unit>> = mutableSetOf()
}
