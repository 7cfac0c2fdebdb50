package com.evrovia.allpointsrewards.model

import android.os.Build
import com.google.gson.annotations.SerializedName
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId

/**
 * Base request class holding the device and app values common to requests.
 */
open class StaticData(@SerializedName("DeviceId") val deviceId: String = AllPointRewardsApplication.getInstance().deviceId(),
                      @SerializedName("LoginId") val loginId: String? = LoginId.current()?.value,
                      @SerializedName("Miles") val miles: String = "0",
                      @SerializedName("OSVersion") val oSVersion: String = Build.VERSION.RELEASE,
                      @SerializedName("ModelNumber") val modelNumber: String = "${Build.MANUFACTURER} ${Build.MODEL}",
                      @SerializedName("OSType") val osType: String = "Android",
                      @SerializedName("AppVersion") val appVersion: String = "6.12.0",
                      @SerializedName("AppRetailerId") val appRetailerId: String? =AllPointRewardsApplication.getInstance().retailerValue())
