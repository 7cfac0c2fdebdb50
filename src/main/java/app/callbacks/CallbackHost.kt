/*
 * Exposes a CallbackRegistry to any class that implements this interface.
 */
package app.callbacks

interface CallbackHost {
    val locationMixin: CallbackRegistry
}
