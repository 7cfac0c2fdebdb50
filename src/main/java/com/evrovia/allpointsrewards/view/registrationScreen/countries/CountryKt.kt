/*
 * Helpers over the Country enum and libphonenumber that the registration and login screens share.
 * They look up a country from text, compile patterns lazily, and parse and format phone numbers
 * with the region taken from a Country.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.regex.Pattern

/**
 * Compiles the pattern only when it is first used.
 */
fun lazyPattern(regex: String): Lazy<Pattern> = lazy { Pattern.compile(regex) }

/**
 * Finds the country whose ISO code, alpha-3 code or English name matches value, ignoring case;
 * null for a blank value or no match.
 */
fun findCountry(value: String): Country? =
    value.takeIf { it.isNotBlank() }?.let { key ->
        Country.values().firstOrNull {
            // Matching checks code, then alpha3Code, then englishName. When several entries match,
            // the first one in declaration order wins.
            key.equals(it.code, true) || key.equals(it.alpha3Code, true) || key.equals(it.englishName, true)
        }
    }

/**
 * Parses number as dialled in country; without a country the number must start with + and its
 * calling code. Throws NumberParseException when it cannot be parsed.
 * A country with an empty code is dialled in its calling code's main region.
 */
fun PhoneNumberUtil.parsePhone(number: String, country: Country? = null): Phonenumber.PhoneNumber =
    parse(number, country?.code?.ifEmpty { getRegionCodeForCountryCode(country.callingCode) })

/**
 * Formats a parsed number in the given format (E164, NATIONAL...).
 */
fun PhoneNumberUtil.formatPhone(number: Phonenumber.PhoneNumber, format: PhoneNumberUtil.PhoneNumberFormat): String =
    format(number, format)
