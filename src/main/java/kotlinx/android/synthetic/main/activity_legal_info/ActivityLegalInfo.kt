// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_legal_info.
package kotlinx.android.synthetic.main.activity_legal_info

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.evrovia.ontherun.R

/**
 * Several layout packages declare toolbar for the same id; a file imports one of them or renames
 * it with import-as.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.webview: WebView
    get() = findViewById(R.id.webview)
