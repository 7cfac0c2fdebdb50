/*
 * Pay-list row that can report whether the user has chosen it.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

interface Selectable : PayItem {
    fun isSelected(): Boolean
}
