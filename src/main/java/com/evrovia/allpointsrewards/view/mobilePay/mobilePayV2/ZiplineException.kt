package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/**
 * A Zipline response with a non-zero error ID; the message is the one Zipline returned.
 */
class ZiplineException(message: String?) : Exception(message)
