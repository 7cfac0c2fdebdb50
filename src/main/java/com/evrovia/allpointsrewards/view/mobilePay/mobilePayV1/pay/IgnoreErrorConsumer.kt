package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import l.c.g0.f_2

/**
 * Error handler that discards every Throwable, so failures routed here produce no effect.
 */
internal object IgnoreErrorConsumer : f_2<Throwable> {
    override fun a(t: Throwable): Unit = Unit
}
