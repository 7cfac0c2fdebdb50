/*
 * Function object whose invoke does nothing, for use as an empty callback.
 */
package app.common

object NoOpAction : () -> Unit {
  override operator fun invoke() {
  }
}
