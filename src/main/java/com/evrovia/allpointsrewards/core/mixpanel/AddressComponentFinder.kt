/*
 * Works as a function from an address component type name to the matching component of the first
 * geocoding result.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import com.evrovia.allpointsrewards.model.AddressComponent
import com.evrovia.allpointsrewards.model.AddressData

internal class AddressComponentFinder(
    private val data: AddressData?,
) : Function1<String, AddressComponent?> {
    override fun invoke(component: String): AddressComponent? {
        val result = data?.results?.firstOrNull() ?: return null
        val components = result.address_components ?: return null
        // Gives null when there is no result, no component list, or no component of that type, and
        // the first match wins.
        return components.firstOrNull { it?.types?.contains(component) == true }
    }
}
