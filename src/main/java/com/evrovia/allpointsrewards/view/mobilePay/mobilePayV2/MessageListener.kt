/*
 * Host state that MessageFragment reads each time its button is tapped.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * Implemented by the host of MessageFragment; onAction runs when the message button is tapped.
 */
interface MessageListener {
    var onAction: () -> Unit
}
