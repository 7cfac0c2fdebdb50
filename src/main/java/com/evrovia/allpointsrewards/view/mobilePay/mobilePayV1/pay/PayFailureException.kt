/*
 * A Throwable with only a message, for a failed pay step.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class PayFailureException(message: String) : Throwable(message)
