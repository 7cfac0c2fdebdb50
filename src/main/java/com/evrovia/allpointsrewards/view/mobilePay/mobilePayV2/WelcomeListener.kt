/*
 * Callbacks a host activity implements to receive welcome screen events.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

interface WelcomeListener {
    fun onPayClicked()
    fun onViewReceiptsClicked()
    fun onLearnMoreClicked()
    fun onScreenResumed()
}
