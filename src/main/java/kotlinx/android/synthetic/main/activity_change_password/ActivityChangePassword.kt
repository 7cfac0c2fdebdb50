// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_change_password.
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.widget.Button
import com.evrovia.ontherun.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Looked up with findViewById on every read, so it finds the view only once this layout is set; a
 * missing id fails the non-null type with NullPointerException.
 */
val Activity.input_current_password: TextInputEditText
    get() = findViewById(R.id.input_current_password)

val Activity.input_layout_current_password: TextInputLayout
    get() = findViewById(R.id.input_layout_current_password)

val Activity.input_new_password: TextInputEditText
    get() = findViewById(R.id.input_new_password)

val Activity.input_layout_new_password: TextInputLayout
    get() = findViewById(R.id.input_layout_new_password)

/**
 * A view under this id that isn't a Button throws ClassCastException at the read.
 */
val Activity.change_password_button: Button
    get() = findViewById(R.id.change_password_button)
