// Stands in for the Kotlin Android Extensions synthetic accessors of layout web_view_activity.
package kotlinx.android.synthetic.main.web_view_activity

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.evrovia.ontherun.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * Named web_view here but webview in the legal info layout, so the two accessors don't clash even
 * when both packages are imported.
 */
val Activity.web_view: WebView
    get() = findViewById(R.id.web_view)
