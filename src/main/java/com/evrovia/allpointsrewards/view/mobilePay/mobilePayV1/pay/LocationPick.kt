/*
 * A location choice that counts as selected once at least one store location is present.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class LocationPick(var locations: ArrayList<StoreLocation> = ArrayList(),var selectedIndex: Int = 0): Selectable {
    override fun isSelected(): Boolean {
        return locations.isNotEmpty()
    }
}
