/*
 * RewardDetails holds one reward as a data class of nullable fields and can be passed between
 * Android components as a Parcelable. Some of its fields are overrides that fill the
 * OniErrorInterface, DetailsRowInterface and ClaimItInterface contracts, so code typed to those
 * interfaces reads the same values. Serialization is positional: writeToParcel puts 48 values into
 * the Parcel in declaration order, and the Parcel constructor reads them back in that exact order.
 * Strings use the plain Parcel methods, while nullable Booleans, Ints and arrays go through
 * ParcelUtils helpers in matching encode and decode pairs. CREATOR is the entry point the
 * framework uses to rebuild instances.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils
import com.evrovia.allpointsrewards.view.readNullableArray

/**
 * Every property is nullable, so consumers must handle null for any field. Being a data class,
 * equals and hashCode compare the three Array properties by reference, not by content.
 */
data class RewardDetails(
    val Available: String?,
    val ClaimTime: String?,
    val DealValue: String?,
    val Distance: String?,
    override val ErrorCode: String?,
    override val ErrorMessage: String?,
    val InfoId: String?,
    override val IsClaimable: Boolean?,
    val Issued: String?,
    val Longitude: String?,
    val Latitude: String?,
    val MobileCouponContent: String?,
    override val MoreInfo: String?,
    val OutOfMessage: String?,
    val OutOfMessageType: Boolean?,
    override val PushToPrint: Boolean?,
    val RetailValue: String?,
    val RewardId: String?,
    val RewardImageURL: String?,
    val RewardTitle: String?,
    val RewardOffer: String?,
    override val FinePrint: String?,
    val RewardProgramTagLine: String?,
    val RewardStatus: String?,
    val RewardStausMessage: String?,
    val RewardTagImageURL: String?,
    val RewardType: String?,
    val RewardTypeMessage: String?,
    val LoyaltyConsumerId: String?,
    val RewardValue: String?,
    val VariableButtonText: String?,
    override val IsPrinted: Boolean?,
    val IsLoyaltyReward: Boolean?,
    val RewardExpiryDate: String?,
    val isGroup: Boolean?,
    override val PrintMessage: String?,
    val IsFeedBackSaved: Boolean?,
    val RewardEarnedId: String?,
    val RewardDetailCategories: Array<DetailCategories>?,
    val RewardContents: Array<RewardContents>?,
    override val IsDiscountable: Boolean?,
    override val InfoText: String?,
    val HeaderText: String?,
    val PlaceList: Array<String?>?,
    val RewardSubType: String?,
    val Service: String?,
    val PointsRequired: Int?,
    val EarningCount: Int?
) : OniErrorInterface, DetailsRowInterface, ClaimItInterface, Parcelable {

    // Reads slots strictly in the order writeToParcel wrote them; Parcel carries no field names.
    // Adding, removing or reordering a field here without the same change in writeToParcel shifts
    // every later read. For example, skipping the seventh read (InfoId) would make IsClaimable
    // decode from the slot holding InfoId.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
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
        ParcelUtils.decodeBoolean(source),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        ParcelUtils.decodeTypedArray(source, DetailCategories.CREATOR),
        ParcelUtils.decodeTypedArray(source, com.evrovia.allpointsrewards.model.RewardContents.CREATOR),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readString(),
        source.readNullableArray<String>(),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeInt(source),
        ParcelUtils.decodeInt(source)
    )

    // Zero tells the framework that no flagged special objects, such as file descriptors, are
    // written.
    override fun describeContents(): Int = 0

    // Field order must match the Parcel constructor above.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Slot 1 of 48; each line below is the next slot, which the constructor expects in the
        // same sequence.
        dest.writeString(Available)
        dest.writeString(ClaimTime)
        dest.writeString(DealValue)
        dest.writeString(Distance)
        dest.writeString(ErrorCode)
        dest.writeString(ErrorMessage)
        dest.writeString(InfoId)
        // Nullable Booleans go through ParcelUtils.encodeBoolean, and the constructor reads this
        // slot with decodeBoolean; the two must stay paired.
        ParcelUtils.encodeBoolean(dest, IsClaimable)
        dest.writeString(Issued)
        dest.writeString(Longitude)
        dest.writeString(Latitude)
        dest.writeString(MobileCouponContent)
        dest.writeString(MoreInfo)
        dest.writeString(OutOfMessage)
        ParcelUtils.encodeBoolean(dest, OutOfMessageType)
        ParcelUtils.encodeBoolean(dest, PushToPrint)
        dest.writeString(RetailValue)
        dest.writeString(RewardId)
        dest.writeString(RewardImageURL)
        dest.writeString(RewardTitle)
        dest.writeString(RewardOffer)
        dest.writeString(FinePrint)
        dest.writeString(RewardProgramTagLine)
        dest.writeString(RewardStatus)
        dest.writeString(RewardStausMessage)
        dest.writeString(RewardTagImageURL)
        dest.writeString(RewardType)
        dest.writeString(RewardTypeMessage)
        dest.writeString(LoyaltyConsumerId)
        dest.writeString(RewardValue)
        dest.writeString(VariableButtonText)
        ParcelUtils.encodeBoolean(dest, IsPrinted)
        ParcelUtils.encodeBoolean(dest, IsLoyaltyReward)
        dest.writeString(RewardExpiryDate)
        ParcelUtils.encodeBoolean(dest, isGroup)
        dest.writeString(PrintMessage)
        ParcelUtils.encodeBoolean(dest, IsFeedBackSaved)
        dest.writeString(RewardEarnedId)
        // Element types come from the matching CREATOR passed to decodeTypedArray on the reading
        // side: DetailCategories here, RewardContents on the next line.
        ParcelUtils.encodeTypedArray(dest, RewardDetailCategories)
        ParcelUtils.encodeTypedArray(dest, RewardContents)
        ParcelUtils.encodeBoolean(dest, IsDiscountable)
        dest.writeString(InfoText)
        dest.writeString(HeaderText)
        // PlaceList is written with encodeValueArray and read back with
        // readNullableArray<String>(); any change to one call must be matched in the other.
        ParcelUtils.encodeValueArray(dest, PlaceList)
        dest.writeString(RewardSubType)
        dest.writeString(Service)
        // The two Int? fields fill the last slots and are read back with ParcelUtils.decodeInt.
        ParcelUtils.encodeInt(dest, PointsRequired)
        ParcelUtils.encodeInt(dest, EarningCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardDetails> = object : Parcelable.Creator<RewardDetails> {
            // Delegates to the secondary constructor, so the field order lives in one place on the
            // reading side.
            override fun createFromParcel(source: Parcel): RewardDetails = RewardDetails(source)

            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires for typed array reads.
            override fun newArray(size: Int): Array<RewardDetails?> = arrayOfNulls(size)
        }
    }
}
