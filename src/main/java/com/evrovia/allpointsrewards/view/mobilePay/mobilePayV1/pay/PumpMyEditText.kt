/*
 * Edit text that handles the back key itself while the keyboard is up. When back is released, it
 * clears focus and hides the soft keyboard, consuming the event so the back press does not go
 * further. Each constructor looks up the input method service that this needs.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class PumpMyEditText : AppCompatEditText {
    private val inputMethodManager: InputMethodManager

    constructor(context: Context) : super(context) {
        inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inputMethodManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up half of back is consumed here; the key-down event and all other keys
        // take the default path.
        if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus()
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
