/*
 * Holds a dashboard notifications request: login, app, device and OS details, optional
 * coordinates, plus request URL and response class name.
 */
package com.evrovia.allpointsrewards.model

/**
 * Unlike the other request bodies here, it does not extend StaticData.
 */
data class GetDashboardNotificationsPostBody (
    val LoginId: String?,
    val OSResolutionType: String?,
    val requestUrl: String,
    val responseClassName: String,
    val AppRetailerId: String?,
    val AppVersion: String,
    val DeviceId: String,
    val Miles: String,
    val ModelNumber: String,
    val OSVersion: String,
    val OSType: String,
    val Latitude: String?,
    val Longitude: String?
)
