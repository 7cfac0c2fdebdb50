/*
 * Binds and checks the profile form fields. The prefill functions put saved values in fields and
 * attach error-clearing watchers; the validate functions show their message under the field; and
 * watchMobile reformats the number whenever the country changes. The country spinner's selected
 * item text drives both the postal-code label and the postal-code check, through findCountry. Each
 * prefill call adds another watcher, so each should run once per field.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import app.either.Either
import com.evrovia.allpointsrewards.view.chainItemSelectedListener
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.registrationScreen.countries.Country
import com.evrovia.allpointsrewards.view.registrationScreen.countries.SimpleTextWatcher
import com.evrovia.allpointsrewards.view.registrationScreen.countries.findCountry
import com.evrovia.allpointsrewards.view.registrationScreen.countries.formatPhone
import com.evrovia.allpointsrewards.view.registrationScreen.countries.parsePhone
import com.evrovia.allpointsrewards.view.registrationScreen.validation.showValidation
import com.evrovia.allpointsrewards.view.registrationScreen.validation.validateNotBlank
import com.evrovia.allpointsrewards.view.registrationScreen.validation.watchInput
import com.evrovia.ontherun.R
import com.google.android.material.textfield.TextInputLayout
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

/**
 * Puts value (if any) in the field and clears the field's error as the user types.
 */
private fun prefill(value: String?, input: EditText, layout: TextInputLayout) {
    // A null value leaves whatever text the field already has.
    value?.let { input.setText(it) }
    watchInput(input, layout)
}

@Suppress("UNUSED_PARAMETER")
fun prefillEmail(context: Context, email: String?, input: EditText, layout: TextInputLayout) = prefill(email, input, layout)

@Suppress("UNUSED_PARAMETER")
fun prefillPassword(context: Context, input: EditText, layout: TextInputLayout) = prefill(null, input, layout)

@Suppress("UNUSED_PARAMETER")
fun prefillFirstName(context: Context, firstName: String?, input: EditText, layout: TextInputLayout) = prefill(firstName, input, layout)

@Suppress("UNUSED_PARAMETER")
fun prefillLastName(context: Context, lastName: String?, input: EditText, layout: TextInputLayout) = prefill(lastName, input, layout)

/**
 * The alternate ID field exists only when the feature is enabled; without it nothing happens.
 */
@Suppress("UNUSED_PARAMETER")
fun prefillAltId(context: Context, altId: String?, input: EditText?, layout: TextInputLayout?) {
    // Both views must be present; with only one of them, nothing is bound.
    if (input != null && layout != null) prefill(altId, input, layout)
}

fun prefillBirthday(birthday: String?, input: EditText, layout: TextInputLayout) = prefill(birthday, input, layout)

@Suppress("UNUSED_PARAMETER")
fun prefillAddress(context: Context, address: String?, input: EditText, layout: TextInputLayout) = prefill(address, input, layout)

/**
 * Labels the postal code field for the country: a zip code in the United States, a postal code
 * elsewhere.
 */
fun prefillPostalCode(context: Context, country: Country, layout: TextInputLayout) {
    // Any country other than UNITED_STATES gets the postal-code label. Only the hint changes, not
    // the field's text.
    layout.hint = context.getString(if (country == Country.UNITED_STATES) R.string.zip_code else R.string.postal_code)
}

/**
 * Puts the postal code in the field and relabels the field whenever another country is picked.
 */
fun prefillZipCode(context: Context, zipCode: String?, input: EditText, layout: TextInputLayout, spinnerCountry: Spinner) {
    prefill(zipCode, input, layout)
    // The spinner's current listener is handed to chainItemSelectedListener together with the
    // relabelling one, rather than being overwritten here.
    spinnerCountry.onItemSelectedListener = chainItemSelectedListener(
        spinnerCountry.onItemSelectedListener,
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The spinner item's text is matched the same way as typed input. If it names no
                // country, the label stays as it was. prefillZipCode does not set the label
                // itself, so the label changes only when a selection is reported.
                findCountry(parent.selectedItem.toString())?.let { prefillPostalCode(context, it, layout) }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
}

/**
 * Right with the country whose name (or code) is given; Left with a message when none matches.
 */
fun parseCountry(context: Context, name: String): Either<String, Country> =
    findCountry(name)?.let { Either.right(it) } ?: Either.left(context.getString(R.string.error_unknown_country))

/**
 * First name, last name, alternate ID and address share the non-blank check, each with its own
 * message.
 */
fun validateFirstName(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_first_name))

fun validateLastName(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_last_name))

fun validateAltId(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_alt_id))

fun validateAddress(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_address))

/**
 * The number must parse as a possible number when dialled in country.
 */
fun validateMobile(context: Context, input: EditText, layout: TextInputLayout, country: Country): Either<String, Unit> {
    // validateMobile and watchMobile both use the PhoneNumberUtil held by the application
    // instance.
    val phoneUtil = AllPointRewardsApplication.instance.phoneNumberUtil
    val valid = try {
        // isPossibleNumber judges the number's length for the region, not whether the number is in
        // use. A parse error counts as invalid.
        phoneUtil.isPossibleNumber(phoneUtil.parsePhone(input.text.toString(), country))
    } catch (e: NumberParseException) {
        false
    }
    return layout.showValidation(if (valid) null else context.getString(R.string.error_invalid_mobile))
}

/**
 * The postal code must not be blank and must match the selected country's pattern (an empty pattern
 * accepts any code).
 */
fun validatePostalCode(context: Context, input: EditText, layout: TextInputLayout, spinnerCountry: Spinner): Either<String, Unit> {
    // The code is trimmed, so surrounding spaces neither fail the pattern nor count as content.
    val code = input.text.toString().trim()
    // The pattern is null when the spinner item names no country or the country has no regex, and
    // either way any non-blank code passes. For example, with a pattern of five digits, "12345"
    // passes and "1234" fails, because matches() needs the whole code to fit.
    val pattern = findCountry(spinnerCountry.selectedItem.toString())?.regex?.value
    val valid = code.isNotEmpty() && (pattern == null || pattern.pattern().isEmpty() || pattern.matcher(code).matches())
    return layout.showValidation(if (valid) null else context.getString(R.string.error_invalid_postal_code))
}

/**
 * Formats text as a national number of country, then replaces the previous watcher with one that
 * clears the error and reports every change of the number. Returns the new watcher, to be passed
 * back as previous when the country changes again.
 */
@Suppress("UNUSED_PARAMETER")
fun watchMobile(
    context: Context,
    input: EditText,
    layout: TextInputLayout,
    country: Country,
    text: String,
    previous: TextWatcher?,
    onChanged: (String) -> Unit
): TextWatcher {
    // Removing the old watcher first keeps a single mobile watcher on the field. The new watcher
    // is added only after setText below, so the reformatting itself is not reported to onChanged.
    previous?.let { input.removeTextChangedListener(it) }
    val phoneUtil = AllPointRewardsApplication.instance.phoneNumberUtil
    // For example, a US number typed as +1 followed by ten digits comes back in national form,
    // such as (650) 253-0000. Text that cannot be parsed is kept as it is.
    val formatted = try {
        phoneUtil.formatPhone(phoneUtil.parsePhone(text, country), PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    } catch (e: NumberParseException) {
        text
    }
    // When formatting changes nothing, setText is skipped and the field is not rewritten.
    if (formatted != text) input.setText(formatted)
    val watcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            layout.error = null
            // onChanged receives the text as typed. It is formatted again only when watchMobile is
            // called again.
            onChanged(editable.toString())
        }
    }
    input.addTextChangedListener(watcher)
    return watcher
}

fun validateEmail(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    layout.showValidation(
        if (Patterns.EMAIL_ADDRESS.matcher(input.text.toString().trim()).matches()) null
        else context.getString(R.string.error_invalid_email)
    )

/**
 * Unlike validateEmail, no format or length rule applies here; any non-blank password passes.
 */
fun validatePassword(context: Context, input: EditText, layout: TextInputLayout): Either<String, Unit> =
    validateNotBlank(input, layout, context.getString(R.string.error_empty_password))
