package app.callbacks

import androidx.appcompat.app.AppCompatActivity
import l.c.k_2

/**
 * Holds separate sets of dismiss, cancel and confirm callbacks tied to one activity.
 */
class CallbackRegistry(val activity: AppCompatActivity) {

    /**
     * Sets ignore duplicate registrations and keep no defined order.
     */
    val dismissCallbacks: MutableSet<k_2<Unit>> = mutableSetOf()
    val cancelCallbacks: MutableSet<k_2<Unit>> = mutableSetOf()
    val confirmCallbacks: MutableSet<k_2<Unit>> = mutableSetOf()
}
