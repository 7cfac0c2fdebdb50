// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_pay.
package kotlinx.android.synthetic.main.activity_pay

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.ontherun.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * Every read repeats the lookup, and an activity showing another layout gets a
 * NullPointerException here.
 */
val Activity.pay: RecyclerView
    get() = findViewById(R.id.pay)
