/*
 * An RxJava error consumer that drops every Throwable it receives.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable): Unit = Unit
}
