package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * Hiding uses GONE, so the view also gives up its layout space.
 */
fun View.isVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

// Sets the text and hides the view when the text is blank
fun TextView.textValue(value: CharSequence?) {
    text = value
    isVisible(!value.isNullOrBlank())
}

/**
 * Same rule as the TextView version: blank or null text hides the button.
 */
fun Button.textValue(value: CharSequence?) {
    text = value
    isVisible(!value.isNullOrBlank())
}
