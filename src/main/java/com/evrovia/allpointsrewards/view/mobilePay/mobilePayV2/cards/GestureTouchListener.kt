/*
 * Forwards a view's touch events to a gesture detector and reports them consumed only when the
 * detector handles them; a null event is never consumed.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class GestureTouchListener(private val detector: GestureDetectorCompat) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return event != null && detector.onTouchEvent(event)
    }
}
