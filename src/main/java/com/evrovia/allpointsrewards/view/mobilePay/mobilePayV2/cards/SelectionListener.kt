/*
 * Contract for reporting a selected index, which may be null.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

interface SelectionListener {
    fun setIndexListener(listener: (index: Int?) -> Unit)

    var onIndexSelected: (Int?) -> Unit
}
