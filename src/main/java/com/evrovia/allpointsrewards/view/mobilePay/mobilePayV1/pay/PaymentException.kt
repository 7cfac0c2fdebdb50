/*
 * A Throwable with only a message, for a payment error.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class PaymentException(message: String) : Throwable(message)
