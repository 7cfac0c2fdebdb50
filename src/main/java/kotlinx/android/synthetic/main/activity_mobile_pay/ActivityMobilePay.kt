// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_mobile_pay.
package kotlinx.android.synthetic.main.activity_mobile_pay

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.evrovia.ontherun.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * Every read searches the activity's view tree again, so keep the result when it is read often.
 */
val Activity.logo: ImageView
    get() = findViewById(R.id.logo)

/**
 * payAtPump, payInStore, viewReceipts and learnMore are separate lookups, each throwing
 * NullPointerException when its id isn't in the shown layout.
 */
val Activity.payAtPump: Button
    get() = findViewById(R.id.payAtPump)

val Activity.payInStore: Button
    get() = findViewById(R.id.payInStore)

val Activity.viewReceipts: Button
    get() = findViewById(R.id.viewReceipts)

val Activity.learnMore: Button
    get() = findViewById(R.id.learnMore)
