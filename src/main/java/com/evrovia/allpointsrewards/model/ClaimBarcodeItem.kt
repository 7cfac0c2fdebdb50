/*
 * Holds one barcode entry of a claim and flattens it into an Android Parcel so it can travel
 * inside ClaimData or between components. The Parcel constructor and writeToParcel form a pair
 * that must handle the seven fields in the same order. The nullable Double and Boolean go through
 * ParcelUtils helpers, and the strings use plain Parcel calls.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

data class ClaimBarcodeItem(
    val id: Double?,
    val availabilityMessage: String?,
    val description: String?,
    val display: Boolean?,
    val type: String?,
    val humanReadableValue: String?,
    val value: String?
) : Parcelable {
    /**
     * Reads follow writeToParcel exactly; reordering either side shifts every later field.
     */
    constructor(source: Parcel) : this(
        ParcelUtils.decodeDouble(source),
        source.readString(),
        source.readString(),
        ParcelUtils.decodeBoolean(source),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        ParcelUtils.encodeDouble(dest, id)
        writeString(availabilityMessage)
        writeString(description)
        ParcelUtils.encodeBoolean(dest, display)
        writeString(type)
        writeString(humanReadableValue)
        writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimBarcodeItem> = object : Parcelable.Creator<ClaimBarcodeItem> {
            override fun createFromParcel(source: Parcel): ClaimBarcodeItem = ClaimBarcodeItem(source)
            override fun newArray(size: Int): Array<ClaimBarcodeItem?> = arrayOfNulls(size)
        }
    }
}
