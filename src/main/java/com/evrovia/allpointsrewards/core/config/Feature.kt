/*
 * Lists the toggleable features; each numeric code forms the stored key for that feature's toggle
 * through featureKey, so codes must stay unique and unchanged.
 */
package com.evrovia.allpointsrewards.core.config

/**
 * Application Features
 */
enum class Feature(val code: Int, val key: String) {
	Geofence(20, "geofence"),
    FeedbackRequestDialog(40, "feedbackRequestDialog"),
    CheckIn(60, "checkIn"),
    MobileId(70, "mobileId"),
    CardManagement(72, "rewardsAccount"),
    MobilePay(90, "mobilePay"),
    DistanceUnitConversion(100, "distanceUnitConversion"),
    SidebarLinks(110, "sidebarLinks"),
    VoltageCup(120, "voltageCup"),
    MobileCodes(130, "mobileCodes"),
    Legal(140, "legal"),
    AltId(150, "altId")
}
