/*
 * Wraps two lambdas in an AsyncTask: doInBackground computes the value, onPostExecute hands it to
 * block.
 */
package app.async

import android.os.AsyncTask

internal class BackgroundTask<T>(
    private val background: () -> T,
    private val block: (T) -> Unit
) : AsyncTask<Void, Void, T>() {

  override fun doInBackground(vararg params: Void): T {
    return background()
  }

  override fun onPostExecute(result: T) {
    block(result)
  }
}
