/*
 * Base class for the watchers in the validation and util packages, which override only
 * afterTextChanged to clear a field's error or report its new text.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks do nothing, so subclasses override only the ones they need.
 */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {}
}
