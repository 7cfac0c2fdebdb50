/*
 * Lets the owner react to the back key before the soft keyboard does. Only the back key's release
 * is intercepted, and only once a listener is set. The press, every other key and any back event
 * with no listener fall through to the superclass, so the keyboard handles them as usual.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * The place search field. A back key release while the keyboard is up runs the listener set with
 * setOnKeyPreIme and consumes the event.
 */
class PlaceSearchEditText : AppCompatEditText {
    /**
     * Null until setOnKeyPreIme is called; a later call replaces the earlier listener.
     */
    private var onKeyPreImeListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnKeyPreIme(listener: () -> Unit) {
        onKeyPreImeListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        val listener = onKeyPreImeListener
        if (listener != null && event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            listener()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
