/*
 * Holds one place's data as immutable values that may each be null: coordinates, address and
 * contact text, ratings, image URLs, check-in settings, fuel details, and an error code and
 * message, with no logic of its own.
 */
package com.evrovia.allpointsrewards.model

/**
 * No property has a default, so every constructor call passes all of them, null included, and
 * readers must null-check each one. Being a data class, equality and hashCode cover every
 * property, so two places match only if all fields match. Distance and DistanceInFloat are both
 * strings, so numeric use needs parsing.
 */
data class CheckInPlace(
    val PlaceId: String?,
    val PlaceName: String?,
    val ImageName: String?,
    val Longitude: Double?,
    val Latitude: Double?,
    val CategoryId: Int?,
    val CategoryName: String?,
    val Phone: String?,
    val CellNumber: String?,
    val PlaceDetailCategories: String?,
    val Address1: String?,
    val Address2: String?,
    val City: String?,
    val Country: String?,
    val IsFavorite: Boolean?,
    val UserRating: Int?,
    val AvgRating: Int?,
    val FeedbackEmail: String?,
    val TagImageUrl: String?,
    val MapImageUrl: String?,
    val LoyaltyImageUrl: String?,
    val GooglePlaceId: String?,
    val GooglePlaceReferenceId: String?,
    val GooglePlaceUrl: String?,
    val LocationRadiusFeet: Int?,
    val CheckinEnabled: Boolean?,
    val WaitSecondsToCheckin: Int?,
    val Distance: String?,
    val DealIconImageUrl: String?,
    val RewardIconImageUrl: String?,
    val IsOtherVendor: Boolean?,
    val VendorName: String?,
    val State: String?,
    val FuelPrice: String?,
    val FuelBrandIcon: String?,
    val FuelPriceDisplayType: String?,
    val ErrorCode: String?,
    val ErrorMessage: String?,
    val IsFeedBackSaved: Boolean?,
    val FuelType: String?,
    val IsLoyaltyPlaceMAP: Int?,
    val LastEditedDate: String?,
    val StoreId: String?,
    val PaymentLocation: String?,
    val Card: String?,
    val NumberOfPumps: Int?,
    val IsDeviceWithinStoreRadius: Boolean?,
    val DistanceInFloat: String?
)
