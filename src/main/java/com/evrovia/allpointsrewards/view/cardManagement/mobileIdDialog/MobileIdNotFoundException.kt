/*
 * A singleton exception: every reference shares one instance and its fixed message.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

object MobileIdNotFoundException : Exception("Mobile ID Not Found")
