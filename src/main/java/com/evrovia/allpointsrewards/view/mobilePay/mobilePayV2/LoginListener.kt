/*
 * The contract LoginFragment uses to hand the entered credentials to its host activity.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * Implemented by the host of LoginFragment; receives the Zipline credentials the user entered.
 */
interface LoginListener {
    fun onCredentialsEntered(email: String, pin: String, remember: Boolean)
}
