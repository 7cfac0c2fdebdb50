/*
 * Small independent helpers: removing a stored preference, turning a url into a cache file name,
 * scaling dp to pixels and creating an empty feedback request.
 */
package app.share

import android.content.Context
import com.evrovia.allpointsrewards.model.FeedBackRequest

internal object AppUtils {

    fun createFeedbackRequest(): FeedBackRequest {
        return FeedBackRequest()
    }

    fun removePreference(dataFromPrefContext: Context, key: String) {
        // Mode 0 opens the "ALL_POINTS" file privately, and apply() commits the removal
        // asynchronously.
        val storage = dataFromPrefContext.getSharedPreferences("ALL_POINTS", 0)
        storage.edit().remove(key).apply()
    }

    // Joins the last three path segments of the url with underscores.
    fun toFileName(url: String): String {
        val fileName = StringBuilder()
        val uriParts = url.split('/')
        var idx = uriParts.size
        // The loop runs for idx equal to size, size-1 and size-2, so the url must contain at least
        // two slashes; for example, "a/b/c/d" gives "b_c_d".
        while (idx >= uriParts.size - 2) {
            fileName.insert(0, uriParts[idx - 1])
            if (idx != uriParts.size - 2) fileName.insert(0, "_")
            idx--
        }
        return fileName.toString()
    }

    fun Float.dpToPixels(dpToPixelsContext: Context): Float {
        // Scales by density relative to 160 dpi; at 480 dpi, 10f becomes 30f.
        return this * (dpToPixelsContext.resources.displayMetrics.densityDpi / 160f)
    }
}
