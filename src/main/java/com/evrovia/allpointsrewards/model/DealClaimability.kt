/*
 * Response with an optional error code and message, plus a mutable store-radius flag that defaults
 * to false.
 */
package com.evrovia.allpointsrewards.model

data class DealClaimability(
    override val ErrorCode: String? = null,
    override val ErrorMessage: String? = null,
    var IsDeviceWithinStoreRadius: Boolean? = false
) : OniErrorInterface
