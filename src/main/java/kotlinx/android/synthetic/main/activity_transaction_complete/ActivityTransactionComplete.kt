// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_transaction_complete.
package kotlinx.android.synthetic.main.activity_transaction_complete

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.ontherun.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.dealsList: RecyclerView
    get() = findViewById(R.id.dealsList)

/**
 * Typed as ProgressBar; each read repeats the tree search, and a missing id throws
 * NullPointerException.
 */
val Activity.dealsLoading: ProgressBar
    get() = findViewById(R.id.dealsLoading)
