/*
 * Loads downloadable Google fonts and applies them to text views and buttons. Each request gets
 * its own HandlerThread, whose handler receives the FontsContractCompat callbacks. On success the
 * typeface is passed to the caller's function. On failure the error code is logged and the
 * function is never called. Both outcomes quit the thread.
 */
package app.font.google

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.evrovia.ontherun.R

fun TextView.setCustomFont(customFont: GoogleFont) {
  requestFont(context, customFont, { typeface -> this.typeface = typeface })
}

fun Button.setCustomFont(customFont: GoogleFont) {
  requestFont(context, customFont, { typeface -> this.typeface = typeface })
}

fun requestFont(context: Context, font: GoogleFont, func: (Typeface) -> Unit) {
  // A new thread is started for every request and is quit once the request completes.
  val handlerThread = HandlerThread("fonts")
  handlerThread.start()
  // FontsContractCompat delivers the callback through this handler, so it runs on the new thread's
  // looper.
  val handler = Handler(handlerThread.looper)

  // The authority, provider package and certificate array identify the font provider. fontQuery
  // selects the family and weight.
  val request = FontRequest(
    "com.google.android.gms.fonts",
    "com.google.android.gms",
    font.fontQuery,
    R.array.com_google_android_gms_fonts_certs
  )
  val callback = object : FontsContractCompat.FontRequestCallback() {
    override fun onTypefaceRetrieved(typeface: Typeface) {
      func(typeface)
      handlerThread.quit()
    }

    // On failure func is not called, so the view keeps its current typeface.
    override fun onTypefaceRequestFailed(reason: Int) {
      Log.e("Font Contracts", "FontsContractCompat.requestFont failed with error code " + reason)
      handlerThread.quit()
    }
  }

  FontsContractCompat.requestFont(context, request, callback, handler)
}
