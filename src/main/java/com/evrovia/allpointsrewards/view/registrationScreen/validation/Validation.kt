/*
 * Shared field-error handling for the registration screens. showValidation both sets the error
 * under a TextInputLayout and turns it into an Either, and watchInput removes that error once the
 * user edits the field. Validators call showValidation when a form is checked, and the watchers
 * attached at view setup clear the error again, so an error stays only until the next edit.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.validation

import android.content.Context
import android.text.Editable
import android.widget.EditText
import app.either.Either
import app.either.rightUnit
import com.evrovia.allpointsrewards.view.registrationScreen.countries.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.evrovia.ontherun.R

/**
 * Shows message under the field, or clears the error when message is null. Left carries the
 * message shown; Right means the field is valid.
 */
fun TextInputLayout.showValidation(message: String?): Either<String, Unit> {
    // The same message both sets the error and decides the result, so the shown error and the
    // returned Either always agree.
    error = message
    return if (message == null) rightUnit else Either.left(message)
}

/**
 * Clears the error under the field as soon as its text changes.
 */
fun watchInput(input: EditText, layout: TextInputLayout) {
    // Each call adds a new watcher, and nothing here removes it.
    input.addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            layout.error = null
        }
    })
}

/**
 * Right when the field holds something other than blanks; otherwise the message is shown.
 */
fun validateNotBlank(input: EditText, layout: TextInputLayout, message: String): Either<String, Unit> =
    layout.showValidation(if (input.text.toString().isBlank()) message else null)

/**
 * For example, text of only spaces fails, because isBlank treats it as blank, while " x " passes.
 */
fun validateCurrentPassword(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_current_password))

fun validateNewPassword(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_new_password))

@Suppress("UNUSED_PARAMETER")
fun watchCurrentPassword(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

@Suppress("UNUSED_PARAMETER")
fun watchNewPassword(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

/**
 * Puts the given email (if any) in the field and clears its error as the user types.
 */
fun bindEmailInput(email: String?, input: EditText, layout: TextInputLayout) {
    email?.let { input.setText(it) }
    watchInput(input, layout)
}
