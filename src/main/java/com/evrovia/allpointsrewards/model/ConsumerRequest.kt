/*
 * Carries consumer account, contact, password, alert, device and location fields in one data
 * class. Every property is nullable and defaults to null, so a caller names only the fields one
 * request needs and leaves the rest null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ConsumerRequest(val AddressLine1: String? = null,
                           val AddressLine2: String? = null,
                           val AlertType: String? = null,
                           val BirthDate: String? = null,
                           val CellNumber: String? = null,
                           val City: String? = null,
                           val Country: String? = null,
                           val EmailId: String? = null,
                           val FirstName: String? = null,
                           val LastName: String? = null,
                           val Password: String? = null,
                           val LoyaltyRFId: String? = null,
                           val Phone: String? = null,
                           val PostalCode: String? = null,
                           val Sex: String? = null,
                           val State: String? = null,
                           val URL: String? = null,
                           val AlertTypeList: ArrayList<AlertTypeList>? = null,
                           val RestrictedContents: RestrictedCategoryResponse? = null,
                           val NewPassword: String? = null,
                           val OldPassword: String? = null,
                           val DeviceToken: String? = null,
                           val RetailerId: String? = null,
                           @SerializedName("Latitude") val latitude: String? = null,
                           @SerializedName("Longitude") val longitude: String? = null): StaticData()
