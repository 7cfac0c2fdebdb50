package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.view.MotionEvent
import android.view.View

/**
 * Forwards every touch to the gesture detector; its result decides whether the touch is consumed.
 */
internal class GestureTouchListener(private val detector: g.h.m.c) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return detector.a(event)
    }
}
