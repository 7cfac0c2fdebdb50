/*
 * Gives a host access to its mobile pay toolbar state.
 */
package com.evrovia.allpointsrewards.view.mobilePay

interface MobilePayToolbarMixin {

    val mobilePayToolbarMixin: MobilePayToolbarState
}
