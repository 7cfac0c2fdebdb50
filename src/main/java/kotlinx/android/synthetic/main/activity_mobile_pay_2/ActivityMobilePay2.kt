// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_mobile_pay_2.
package kotlinx.android.synthetic.main.activity_mobile_pay_2

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evrovia.ontherun.R

/**
 * Reads resolve against whatever layout the activity shows, so on an activity with another layout
 * this throws NullPointerException instead of returning null.
 */
val Activity.root_layout: FrameLayout
    get() = findViewById(R.id.root_layout)

/**
 * Typed as CoordinatorLayout: a different view class under this id throws ClassCastException.
 */
val Activity.coordinator_layout: CoordinatorLayout
    get() = findViewById(R.id.coordinator_layout)

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.logo: ImageView
    get() = findViewById(R.id.logo)
