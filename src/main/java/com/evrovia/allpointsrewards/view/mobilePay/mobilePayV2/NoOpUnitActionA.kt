/*
 * A parameterless callback that does nothing when invoked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

object NoOpUnitActionA : () -> Unit {
    fun onAction() {

    }

    override fun invoke() = onAction()
}
