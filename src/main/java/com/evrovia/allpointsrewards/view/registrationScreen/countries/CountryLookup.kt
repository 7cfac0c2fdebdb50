/*
 * Gathers country lookup, phone parsing and field binding behind one object, with each member
 * forwarding to top-level functions in the countries, validation and util packages. The watch and
 * bind members only attach a watcher that clears the field's error on typing; bindEmailField and
 * watchEmail also prefill a non-null email. Calling one of them twice on a field adds a second
 * identical watcher, so they belong to view setup. The validate members run when a form is
 * checked.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.content.Context
import android.widget.EditText
import app.either.Either
import com.evrovia.allpointsrewards.view.registrationScreen.validation.bindEmailInput
import com.evrovia.allpointsrewards.view.registrationScreen.validation.validateNotBlank
import com.evrovia.allpointsrewards.view.registrationScreen.validation.watchInput
import com.evrovia.allpointsrewards.view.registrationScreen.util.validateEmail as validateEmailInput
import com.evrovia.allpointsrewards.view.registrationScreen.util.validatePassword as validatePasswordInput
import com.evrovia.allpointsrewards.view.registrationScreen.validation.showValidation
import com.evrovia.ontherun.R
import com.google.android.material.textfield.TextInputLayout
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

/**
 * Country and phone lookups, and the input checks of the sign-in, pay login and card screens.
 * Every validate function shows its message under the field and returns it as Left; Right means
 * the field is valid.
 */
object CountryLookup {

    /**
     * The name is fully qualified so the call reaches the top-level findCountry. Unqualified, it
     * would resolve to this member and call itself.
     */
    fun findCountry(value: String): Country? =
        com.evrovia.allpointsrewards.view.registrationScreen.countries.findCountry(value)

    /**
     * Parses an international number (starting with + and its calling code).
     */
    fun parsePhoneNumber(phoneUtil: PhoneNumberUtil, number: String): Phonenumber.PhoneNumber =
        phoneUtil.parsePhone(number)

    @Suppress("UNUSED_PARAMETER")
    fun watchEmail(context: Context, email: String?, input: EditText, layout: TextInputLayout) =
        bindEmailInput(email, input, layout)

    @Suppress("UNUSED_PARAMETER")
    fun bindEmailField(context: Context, email: String?, input: EditText, layout: TextInputLayout) =
        bindEmailInput(email, input, layout)

    /**
     * Password fields get only the error-clearing watcher; nothing is checked while the user
     * types.
     */
    @Suppress("UNUSED_PARAMETER")
    fun watchPassword(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

    @Suppress("UNUSED_PARAMETER")
    fun bindPinField(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

    /**
     * This forwards to the util package's validateEmail, imported as validateEmailInput, which
     * trims the text and matches Android's email pattern.
     */
    fun validateEmail(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        validateEmailInput(context, input, layout)

    fun validatePassword(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        validatePasswordInput(context, input, layout)

    /**
     * A PIN passes when it holds any non-blank text. Its length and characters are not checked.
     */
    fun validatePin(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        validateNotBlank(input, layout, context.getString(R.string.error_empty_pin))

    @Suppress("UNUSED_PARAMETER")
    fun setupCardNumberInput(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

    @Suppress("UNUSED_PARAMETER")
    fun bindInput(context: Context, input: EditText, layout: TextInputLayout) = watchInput(input, layout)

    /**
     * A card number holds digits only (spaces and dashes aside) and is not empty.
     */
    fun validateCardNumber(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> {
        // For example, "4111 1111-1111" becomes "411111111111" and passes. "41a1" fails, and so
        // does text made only of spaces and dashes, which filters to empty.
        val number = input.text.toString().filterNot { it == ' ' || it == '-' }
        val valid = number.isNotEmpty() && number.all { it.isDigit() }
        return layout.showValidation(if (valid) null else context.getString(R.string.error_invalid_card_number))
    }

    /**
     * Runs the same check as validateCardNumber.
     */
    fun registerValidateInput(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
        validateCardNumber(context, input, layout)
}
