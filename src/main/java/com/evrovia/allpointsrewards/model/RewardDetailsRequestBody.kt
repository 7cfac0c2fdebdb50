/*
 * Request body of reward, consumer, app and location fields, all nullable strings, including
 * device coordinates and GPS accuracy in feet.
 */
package com.evrovia.allpointsrewards.model

/**
 * staticValue is not kept as a property of this class. It is only passed to StaticData as
 * appRetailerId.
 */
class RewardDetailsRequestBody(val RewardId: String?,
                               val InfoId: String?,
                               val LoyaltyConsumerId: String?,
                               val BrandedApp_Id: String?,
                               val DeviceLatitude: String?,
                               val DeviceLongitude: String?,
                               val GPSAccuracyInFeet: String?,
                               val RewardEarnedId: String?,
                               val Latitude: String?,
                               val Longitude: String?,
                               staticValue: String?): StaticData(appRetailerId = staticValue)
