/*
 * Holds one parsed dashboard reply: device location settings, program and dashboard counts, and an
 * optional message or error for the user.
 */
package com.evrovia.allpointsrewards.model

import java.util.ArrayList

/**
 * Every field is nullable, so callers must handle any value being absent.
 */
data class DashboardInformation(
    val IsMailingAddressRequired: Boolean?,
    val IsGPSOn: Boolean?,
    val IsBatterySavingOn: Boolean?,
    val IsHighAccuracyOn: Boolean?,
    val ActiveProgramCount: Int?,
    val DashBoardCounts: ArrayList<DashboardCount>?,
    val MessageToUser: String?,
    val QuitApp: Boolean?,
    val ShowMessage: Boolean?,
    val ErrorCode: String?,
    val ErrorMessage: String?,
    val Environment: String?,
    val IsPushNotificationOn: Boolean?

)
