/*
 * Holds the details of one place as a set of nullable fields, plus the error code and message
 * required by OniErrorInterface, and carries them between Android components as a Parcelable.
 * writeToParcel writes every field in declaration order, and the Parcel constructor reads them
 * back in that same order. Because Parcel data is positional, the two lists must stay aligned:
 * adding, removing or reordering a field means changing both at the same position. Nullable
 * numbers, booleans and arrays go through ParcelUtils encode/decode pairs, except OtherIcons,
 * which is read by readOtherIcons.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

/**
 * The generated equals and hashCode compare the Array properties PlaceDetailCategories and
 * OtherIcons by reference, so two instances with equal array contents are not equal.
 */
data class PlaceDetailsResponse(
    val CategoryId: String?,
    val CategoryName: String?,
    val CellNumber: String?,
    val Phone: String?,
    val Rating: String?,
    val RewardsAvailable: String?,
    val DealsAvailable: String?,
    val DealIconImageUrl: String?,
    val RewardIconImageUrl: String?,
    val PlaceDetailCategories: Array<PlaceDetailCategories>?,
    val IsDeviceWithinStoreRadius: String?,
    val LoyaltyImageUrl: String?,
    val MapImageUrl: String?,
    val TagImageUrl: String?,
    val GooglePlaceUrl: String?,
    val AvgRating: Double?,
    val GooglePlaceId: String?,
    val GooglePlaceReferenceId: String?,
    val FeedbackEmail: String?,
    val LocationRadiusFeet: String?,
    val UserRating: Double?,
    val WaitSecondsToCheckin: Int?,
    val IsFavorite: Boolean?,
    val CheckinEnabled: Boolean?,
    val Information: String?,
    val VendorName: String?,
    val IsOtherVendor: Boolean?,
    val OtherIcons: Array<String?>?,
    val IsFeedBackSaved: Boolean?,
    val StoreId: String?,
    val PlaceId: String?,
    val Address1: String?,
    val Address2: String?,
    val PlaceName: String?,
    override val ErrorCode: String?,
    override val ErrorMessage: String?,
    val Longitude: String?,
    val Latitude: String?,
    val City: String?,
    val Country: String?,
    val Distance: String?,
    val FuelPrice: String?,
    val FuelBrandIcon: String?,
    val State: String?,
    val FuelPriceDisplayType: String?,
    val FuelType: String?,
    val LastEditedDate: String?,
    val ImageName: String?,
    val LoyaltyIcon: String?
) : Parcelable, OniErrorInterface {
    // Each read must match the write at the same position in writeToParcel; one mismatch shifts
    // every later field and yields wrong values or a failed read.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeTypedArray(source, com.evrovia.allpointsrewards.model.PlaceDetailCategories.CREATOR),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeDouble(source),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeDouble(source),
        ParcelUtils.decodeInt(source),
        ParcelUtils.decodeBoolean(source),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        readOtherIcons(source),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    // flags is not used; no field is written differently for return values.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(CategoryId)
        dest.writeString(CategoryName)
        dest.writeString(CellNumber)
        dest.writeString(Phone)
        dest.writeString(Rating)
        dest.writeString(RewardsAvailable)
        dest.writeString(DealsAvailable)
        dest.writeString(DealIconImageUrl)
        dest.writeString(RewardIconImageUrl)
        // The constructor reads this back with decodeTypedArray and PlaceDetailCategories.CREATOR,
        // qualified there to name the class rather than the property of the same name.
        ParcelUtils.encodeTypedArray(dest, PlaceDetailCategories)
        dest.writeString(IsDeviceWithinStoreRadius)
        dest.writeString(LoyaltyImageUrl)
        dest.writeString(MapImageUrl)
        dest.writeString(TagImageUrl)
        dest.writeString(GooglePlaceUrl)
        // A nullable Double cannot go through dest.writeDouble, which takes a primitive. It goes
        // through ParcelUtils, and the matching decodeDouble sits at the same position in the
        // constructor.
        ParcelUtils.encodeDouble(dest, AvgRating)
        dest.writeString(GooglePlaceId)
        dest.writeString(GooglePlaceReferenceId)
        dest.writeString(FeedbackEmail)
        dest.writeString(LocationRadiusFeet)
        ParcelUtils.encodeDouble(dest, UserRating)
        ParcelUtils.encodeInt(dest, WaitSecondsToCheckin)
        ParcelUtils.encodeBoolean(dest, IsFavorite)
        ParcelUtils.encodeBoolean(dest, CheckinEnabled)
        dest.writeString(Information)
        dest.writeString(VendorName)
        ParcelUtils.encodeBoolean(dest, IsOtherVendor)
        // The encoding must leave the layout readOtherIcons expects: an Int length, then one
        // readValue entry per element.
        ParcelUtils.encodeValueArray(dest, OtherIcons)
        ParcelUtils.encodeBoolean(dest, IsFeedBackSaved)
        dest.writeString(StoreId)
        dest.writeString(PlaceId)
        dest.writeString(Address1)
        dest.writeString(Address2)
        dest.writeString(PlaceName)
        // These two come from OniErrorInterface but are still written in the middle of the
        // sequence, so their position counts like any other field.
        dest.writeString(ErrorCode)
        dest.writeString(ErrorMessage)
        dest.writeString(Longitude)
        dest.writeString(Latitude)
        dest.writeString(City)
        dest.writeString(Country)
        dest.writeString(Distance)
        dest.writeString(FuelPrice)
        dest.writeString(FuelBrandIcon)
        dest.writeString(State)
        dest.writeString(FuelPriceDisplayType)
        dest.writeString(FuelType)
        dest.writeString(LastEditedDate)
        dest.writeString(ImageName)
        dest.writeString(LoyaltyIcon)
    }

    // Returning 0 declares no special contents, such as file descriptors, in the parcel.
    override fun describeContents() = 0

    companion object {
        // A negative length marks a null array.
        private fun readOtherIcons(source: Parcel): Array<String?>? =
            (source.readInt().takeIf { it >= 0 })?.let {
                // For example, a length of 2 gives a two-slot array filled by two readValue calls.
                // A length of 0 gives an empty array, and -1 gives null with no further reads.
                arrayOfNulls<String?>(it).apply {
                    // The as? String cast turns any non-String value into a null entry instead of
                    // throwing. The String class loader is passed to readValue for resolving the
                    // entry's type.
                    for (i in 0 until it) set(i, source.readValue(String::class.java.classLoader) as? String)
                }
            }

        @JvmField
        val CREATOR: Parcelable.Creator<PlaceDetailsResponse> = object : Parcelable.Creator<PlaceDetailsResponse> {
            override fun createFromParcel(source: Parcel): PlaceDetailsResponse = PlaceDetailsResponse(source)
            // The array starts full of nulls; callers fill it.
            override fun newArray(size: Int): Array<PlaceDetailsResponse?> = arrayOfNulls(size)
        }
    }
}
