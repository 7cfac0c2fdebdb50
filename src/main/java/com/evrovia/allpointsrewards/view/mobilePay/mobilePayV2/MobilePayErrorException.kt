/*
 * An error whose message is required and non-null, with an optional ActionButton reason.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class MobilePayErrorException(
    message: String,
    val reason: ActionButton?
) : Throwable(message) {
    override val message: String
        get() = super.message!!
}
