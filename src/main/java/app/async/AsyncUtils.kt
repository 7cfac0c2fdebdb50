/*
 * Runs background off the main thread, then hands its result to block.
 */
package app.async

fun <T> runInBackground(background: () -> T, block: (T) -> Unit) {
  BackgroundTask(background, block).execute()
}
