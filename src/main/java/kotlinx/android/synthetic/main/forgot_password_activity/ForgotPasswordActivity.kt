// Stands in for the Kotlin Android Extensions synthetic accessors of layout forgot_password_activity.
package kotlinx.android.synthetic.main.forgot_password_activity

import android.app.Activity
import android.widget.Button
import com.evrovia.ontherun.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * AppHost's "type input_email" command finds this same view through its id name in the resources.
 */
val Activity.input_email: TextInputEditText
    get() = findViewById(R.id.input_email)

/**
 * A missing or differently typed view fails at the read, not when the layout is set.
 */
val Activity.input_layout_email: TextInputLayout
    get() = findViewById(R.id.input_layout_email)

val Activity.forgotPasswordButton: Button
    get() = findViewById(R.id.forgotPasswordButton)
