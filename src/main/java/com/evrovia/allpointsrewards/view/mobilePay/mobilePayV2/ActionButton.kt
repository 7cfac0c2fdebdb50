package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * The button shown under a mobile pay message: its text and what a tap does.
 */
class ActionButton(val text: String, val action: (() -> Unit)? = null)
