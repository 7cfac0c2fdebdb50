package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.decodeBoolean
import com.evrovia.allpointsrewards.view.decodeDouble
import com.evrovia.allpointsrewards.view.decodeTypedArray
import com.evrovia.allpointsrewards.view.encodeBoolean
import com.evrovia.allpointsrewards.view.encodeDouble
import com.evrovia.allpointsrewards.view.encodeTypedArray

/**
 * Reward item representing a specific reward in the catalog
 */
data class CatalogRewardItem(
        val id: String?,
        val title: String?,
        val description: String?,
        val isAvailable: Boolean?,
        val availabilityMessage: String?,
        val unavailableMessage: String?,
        val pointsRequired: Double?,
        val pointsRequiredMessage: String?,
        val pointsNeeded: Double?,
        val pointsNeededMessage: String?,
        val fulfillmentConfigType: String?,
        val claimTimeMinutes: Double?,
        val media: Array<CatalogRewardMedia>?) : Parcelable {
    /**
     * Fields are read back in exactly the order writeToParcel writes them, because a Parcel holds
     * no field names. Adding, removing or reordering a field in one method without the other
     * shifts every later read.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.decodeBoolean(),
            source.readString(),
            source.readString(),
            source.decodeDouble(),
            source.readString(),
            source.decodeDouble(),
            source.readString(),
            source.readString(),
            source.decodeDouble(),
            source.decodeTypedArray(CatalogRewardMedia.CREATOR)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        // Nullable primitives go through ParcelUtils so that null survives the round trip, which
        // plain writeInt or writeDouble could not carry.
        dest.encodeBoolean(isAvailable)
        dest.writeString(availabilityMessage)
        dest.writeString(unavailableMessage)
        dest.encodeDouble(pointsRequired)
        dest.writeString(pointsRequiredMessage)
        dest.encodeDouble(pointsNeeded)
        dest.writeString(pointsNeededMessage)
        dest.writeString(fulfillmentConfigType)
        dest.encodeDouble(claimTimeMinutes)
        // The media array is written last, so it is decoded last; its elements are rebuilt through
        // CatalogRewardMedia.CREATOR.
        dest.encodeTypedArray(media)
    }

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogRewardItem> = object : Parcelable.Creator<CatalogRewardItem> {
            override fun createFromParcel(source: Parcel): CatalogRewardItem {
                return CatalogRewardItem(source)
            }

            override fun newArray(size: Int): Array<CatalogRewardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
