/*
 * Rejects a null message; an empty string passes, since the pattern allows zero characters.
 */
package com.evrovia.allpointsrewards.view.feedback

import java.util.regex.Pattern

class MessageValidator {

    companion object ValidatorCompanion {}

    private val pattern: Pattern = Pattern.compile("^[a-zA-Z0-9.,;!?'\":@#$%^&*()-_+=\\s]*$")

    fun isValid(message: String?): Boolean  {
        return message?.let {
            pattern.matcher(it).matches()
        }?: false
    }
}
