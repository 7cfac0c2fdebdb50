package com.evrovia.allpointsrewards.view.checkInScreen

/**
 * Place row of the check-in list; the id and coordinates are kept for the check-in of a tapped
 * place.
 */
internal class PlaceItem(
    val placeId: String?,
    val name: String?,
    val address: String?,
    val distance: String?,
    val imageUrl: String?,
    val fuelIconUrl: String?,
    val fuelText: CharSequence?,
    val latitude: String?,
    val longitude: String?
) : Row()
