/*
 * A throwable with an empty message that carries a callback block.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class MobilePayCancelException(val block: () -> Unit) : Throwable("")
