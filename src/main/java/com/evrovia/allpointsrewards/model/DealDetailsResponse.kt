/*
 * Holds one deal's details and carries them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor write and read the same fields in the same fixed order,
 * so the two must change together. Plain strings use Parcel's own string calls, while nullable
 * booleans and nested arrays go through ParcelUtils encode/decode pairs. Row building and claiming
 * come from default methods in DetailsRowInterface and ClaimItInterface, which this class calls
 * without adding logic. The override properties are the members those interfaces and
 * OniErrorInterface require.
 */
package com.evrovia.allpointsrewards.model

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils
import com.evrovia.allpointsrewards.view.launcher.ItemRow
import com.evrovia.allpointsrewards.view.launcher.WebViewRow

/**
 * Every property is nullable, so any field may be absent when the object is built or read back
 * from a Parcel.
 */
data class DealDetailsResponse(
    val DealId: String?,
    val DealName: String?,
    val DisplayName: String?,
    val ImageUrl: String?,
    val FeatureBox: String?,
    override val FinePrint: String?,
    val Available: String?,
    val DealValue: String?,
    override val MoreInfo: String?,
    override val ErrorCode: String?,
    override val ErrorMessage: String?,
    val Longitude: String?,
    val Latitude: String?,
    override val IsClaimable: Boolean?,
    val PartnerRetailerName: String?,
    override val PushToPrint: Boolean?,
    override val IsDiscountable: Boolean?,
    val IsFavorite: Boolean?,
    val LoginRequired: Boolean?,
    val VariableButtonText: String?,
    override val InfoText: String?,
    val Distance: String?,
    val DealDetailCategories: Array<DetailCategories>?,
    val DealContents: Array<RewardContents>?,
    val DealType: String?,
    override val IsPrinted: Boolean?,
    override val PrintMessage: String?,
    val CanFavorite: Boolean?,
    val CanShare: Boolean?,
    val UserAction: String?,
    val HasClaimButton: Boolean?,
    val IsParent: Boolean?,
    val IsOptedForSweeps: Boolean?,
    val EndDate: String?,
    val RedirectionUrl: String?
) : Parcelable, OniErrorInterface, DetailsRowInterface, ClaimItInterface {

    /**
     * Rebuilds an instance by reading values strictly in the order writeToParcel wrote them; a
     * Parcel has no field names, so one missing or swapped read shifts every later value into the
     * wrong property.
     */
    constructor(source: Parcel) : this(
            source.readString(), // DealId
            source.readString(), // DealName
            source.readString(), // DisplayName
            source.readString(), // ImageUrl
            source.readString(), // FeatureBox
            source.readString(), // FinePrint
            source.readString(), // Available
            source.readString(), // DealValue
            source.readString(), // MoreInfo
            source.readString(), // ErrorCode
            source.readString(), // ErrorMessage
            source.readString(), // Longitude
            source.readString(), // Latitude
            ParcelUtils.decodeBoolean(source), // IsClaimable
            source.readString(), // PartnerRetailerName
            ParcelUtils.decodeBoolean(source), // PushToPrint
            ParcelUtils.decodeBoolean(source), // IsDiscountable
            ParcelUtils.decodeBoolean(source), // IsFavorite
            ParcelUtils.decodeBoolean(source), // LoginRequired
            source.readString(), // VariableButtonText
            source.readString(), // InfoText
            source.readString(), // Distance
            ParcelUtils.decodeTypedArray(source, DetailCategories.CREATOR), // DealDetailCategories
            ParcelUtils.decodeTypedArray(source, RewardContents.CREATOR), // DealContents
            source.readString(), // DealType
            ParcelUtils.decodeBoolean(source), // IsPrinted
            source.readString(), // PrintMessage
            ParcelUtils.decodeBoolean(source), // CanFavorite
            ParcelUtils.decodeBoolean(source), // CanShare
            source.readString(), // UserAction
            ParcelUtils.decodeBoolean(source), // HasClaimButton
            ParcelUtils.decodeBoolean(source), // IsParent
            ParcelUtils.decodeBoolean(source), // IsOptedForSweeps
            source.readString(), // EndDate
            source.readString() // RedirectionUrl
    )

    /**
     * Names DetailsRowInterface explicitly with super<...> and returns its default result
     * unchanged.
     */
    override fun inlineWebItem(activity: Activity): List<WebViewRow> {
        return super<DetailsRowInterface>.inlineWebItem(activity)
    }

    override fun clickableWebItem(activity: Activity): List<ItemRow> {
        return super<DetailsRowInterface>.clickableWebItem(activity)
    }

    /**
     * Passes all four arguments unchanged to the ClaimItInterface default.
     */
    override fun claimIt(activity: Activity, intent: Intent, isAnonymous: Boolean?, dealClaimability: DealClaimability) {
        super<ClaimItInterface>.claimIt(activity, intent, isAnonymous, dealClaimability)
    }

    /**
     * flags is not used; each value goes out in the constructor's read order, so a new field must
     * be added at the same position in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(DealId)
            writeString(DealName)
            writeString(DisplayName)
            writeString(ImageUrl)
            writeString(FeatureBox)
            writeString(FinePrint)
            writeString(Available)
            writeString(DealValue)
            writeString(MoreInfo)
            writeString(ErrorCode)
            writeString(ErrorMessage)
            writeString(Longitude)
            writeString(Latitude)
            // Nullable booleans go through ParcelUtils.encodeBoolean and must be read back with
            // decodeBoolean at the same position.
            ParcelUtils.encodeBoolean(this, IsClaimable)
            writeString(PartnerRetailerName)
            ParcelUtils.encodeBoolean(this, PushToPrint)
            ParcelUtils.encodeBoolean(this, IsDiscountable)
            ParcelUtils.encodeBoolean(this, IsFavorite)
            ParcelUtils.encodeBoolean(this, LoginRequired)
            writeString(VariableButtonText)
            writeString(InfoText)
            writeString(Distance)
            // Arrays are written with encodeTypedArray so decodeTypedArray can rebuild them,
            // including a null array.
            ParcelUtils.encodeTypedArray(this, DealDetailCategories)
            ParcelUtils.encodeTypedArray(this, DealContents)
            writeString(DealType)
            ParcelUtils.encodeBoolean(this, IsPrinted)
            writeString(PrintMessage)
            ParcelUtils.encodeBoolean(this, CanFavorite)
            ParcelUtils.encodeBoolean(this, CanShare)
            writeString(UserAction)
            ParcelUtils.encodeBoolean(this, HasClaimButton)
            ParcelUtils.encodeBoolean(this, IsParent)
            ParcelUtils.encodeBoolean(this, IsOptedForSweeps)
            writeString(EndDate)
            writeString(RedirectionUrl)
        }
    }

    /**
     * Zero means the parcel holds no file descriptors or other special contents.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealDetailsResponse> = object : Parcelable.Creator<DealDetailsResponse> {
            override fun createFromParcel(source: Parcel): DealDetailsResponse = DealDetailsResponse(source)
            // Returns an array of the requested size with every slot null, for the caller to fill.
            override fun newArray(size: Int): Array<DealDetailsResponse?> = arrayOfNulls(size)
        }
    }

}
