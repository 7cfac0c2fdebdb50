/*
 * Pay-list row holding an on/off state, off by default.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class ToggleItem (var checked : Boolean = false) :PayItem{
}
