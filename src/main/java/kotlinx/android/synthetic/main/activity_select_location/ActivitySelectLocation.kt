// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_select_location.
package kotlinx.android.synthetic.main.activity_select_location

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.ontherun.R

/**
 * Same id as the toolbar of the other layout packages; only the import decides which declaration a
 * file uses, and each finds the same view.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.locations: RecyclerView
    get() = findViewById(R.id.locations)
