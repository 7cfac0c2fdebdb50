/*
 * Response model for splash-screen data: image values, count and notification lists, version and
 * message flags, plus the error fields that OniErrorInterface requires.
 */
package com.evrovia.allpointsrewards.model

/**
 * With no SerializedName annotations, the property names themselves must match the JSON keys.
 */
data class SplashScreen(val GenSidebarImg:String?, val GenWelcomeImg:String?, val GenDashboardImg:String?,val CountInfo:ArrayList<CountInfoList>?, val InAppNotification:ArrayList<InAppNotification>?,
                        val MarketVersion: String?, val MessageToUser: String?, val QuitApp: Boolean, val ShowMessage: Boolean,
                        override val ErrorCode: String?,
                        override val ErrorMessage: String?, val Environment: String?,val IsPushNotificationOn: Boolean?):OniErrorInterface
