/*
 * A callback that accepts any value and does nothing.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

internal object NoOpAction : (Any) -> Unit {
    override fun invoke(p1: Any) {}
}
