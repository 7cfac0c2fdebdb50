/*
 * An Int callback that ignores every value it receives.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

object IntNoOpConsumer : (Int) -> Unit {
    fun onValue(i: Int) {

    }

    override fun invoke(p1: Int) = onValue(p1)
}
