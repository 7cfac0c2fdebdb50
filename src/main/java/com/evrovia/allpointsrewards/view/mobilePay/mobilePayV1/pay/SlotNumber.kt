/*
 * A slot number that counts as selected only when its value is from 1 to 64 inclusive.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class SlotNumber(var value: Int? = null): Selectable {

    override fun isSelected(): Boolean {
        // A null value becomes the text "null", which does not parse, so null gives false.
        return value.toString().toIntOrNull() != null && value.toString().toInt() >= 1 && value.toString().toInt() <= 64
    }
}
