/*
 * Holds one catalog reward's text, availability flag, point figures, claim time in minutes and
 * media list, and makes it Parcelable so Android can pass it between components. writeToParcel
 * writes the thirteen fields in declaration order, and the Parcel constructor reads them back in
 * that same order, so the two must always change together. Strings use the Parcel calls directly,
 * while the nullable Boolean, the nullable Doubles and the media array go through paired
 * ParcelUtils encode and decode helpers. CREATOR is the entry point Android uses to rebuild single
 * items and arrays.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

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
     * Reads values in exactly the sequence writeToParcel wrote them; swapping or dropping one read
     * shifts every later field onto the wrong data. Media elements are rebuilt through
     * CatalogRewardMedia.CREATOR.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            ParcelUtils.decodeBoolean(source),
            source.readString(),
            source.readString(),
            ParcelUtils.decodeDouble(source),
            source.readString(),
            ParcelUtils.decodeDouble(source),
            source.readString(),
            source.readString(),
            ParcelUtils.decodeDouble(source),
            ParcelUtils.decodeTypedArray(source, CatalogRewardMedia.CREATOR)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        // Each ParcelUtils encode call here must sit at the same position as its matching decode
        // call in the Parcel constructor.
        ParcelUtils.encodeBoolean(dest, isAvailable)
        dest.writeString(availabilityMessage)
        dest.writeString(unavailableMessage)
        ParcelUtils.encodeDouble(dest, pointsRequired)
        dest.writeString(pointsRequiredMessage)
        ParcelUtils.encodeDouble(dest, pointsNeeded)
        dest.writeString(pointsNeededMessage)
        dest.writeString(fulfillmentConfigType)
        ParcelUtils.encodeDouble(dest, claimTimeMinutes)
        ParcelUtils.encodeTypedArray(dest, media)
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogRewardItem> = object : Parcelable.Creator<CatalogRewardItem> {
            override fun createFromParcel(source: Parcel): CatalogRewardItem {
                return CatalogRewardItem(source)
            }

            // The framework fills these null slots itself as it unparcels each element.
            override fun newArray(size: Int): Array<CatalogRewardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
