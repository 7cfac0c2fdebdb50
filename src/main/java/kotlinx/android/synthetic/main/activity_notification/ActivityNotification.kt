// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_notification.
package kotlinx.android.synthetic.main.activity_notification

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.ontherun.R

/**
 * Each access is a fresh findViewById, but while the layout stays the same it returns the same
 * view object.
 */
val Activity.notifications: RecyclerView
    get() = findViewById(R.id.notifications)

val Activity.empty: TextView
    get() = findViewById(R.id.empty)

/**
 * Typed as the androidx SwipeRefreshLayout, the class AppHost's refresh command casts to.
 */
val Activity.refresh: SwipeRefreshLayout
    get() = findViewById(R.id.refresh)
