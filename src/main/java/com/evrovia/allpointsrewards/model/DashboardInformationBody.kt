package com.evrovia.allpointsrewards.model

/**
 * Field names keep the server's casing because they are serialized as-is; only LoginId,
 * OSResolutionType and AppRetailerId may be null.
 */
data class DashboardInformationBody(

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
    val OSType: String
)
