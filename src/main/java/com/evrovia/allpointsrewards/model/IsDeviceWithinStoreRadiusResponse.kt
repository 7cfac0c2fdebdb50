/*
 * Reply to the store-radius check, with a nullable Boolean beside the error fields from
 * OniErrorInterface.
 */
package com.evrovia.allpointsrewards.model

data class IsDeviceWithinStoreRadiusResponse(val IsDeviceWithinStoreRadius: Boolean?,
                                             override val ErrorCode: String?,
                                             override val ErrorMessage: String?) : OniErrorInterface
