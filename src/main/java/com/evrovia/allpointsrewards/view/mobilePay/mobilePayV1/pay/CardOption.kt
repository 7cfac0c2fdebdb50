/*
 * A card choice that counts as selected only while it is enabled.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class CardOption(val cardId: Int, val cardName: String, private val isEnabled: Boolean = true) : Selectable {
    override fun isSelected() = isEnabled
}
