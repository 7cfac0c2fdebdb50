/*
 * Carries one geocoder address part between Android components as a Parcelable: writeToParcel
 * writes the three fields in order, and CREATOR rebuilds them through the Parcel constructor.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils
import com.evrovia.allpointsrewards.view.readNullableArray

/**
 * One part of a geocoded address, such as the locality or the state; types names which part it is.
 */
data class AddressComponent(
        val long_name: String?,
        val short_name: String?,
        val types: Array<String?>?
) : Parcelable {
    /**
     * Read order must mirror writeToParcel: long name, short name, then the types array.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readNullableArray<String>()
    )

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(long_name)
        dest.writeString(short_name)
        // Written through ParcelUtils and read back with readNullableArray, so the two helpers
        // must agree on the layout of a null or filled array.
        ParcelUtils.encodeValueArray(dest, types)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressComponent> = object : Parcelable.Creator<AddressComponent> {
            override fun createFromParcel(source: Parcel): AddressComponent = AddressComponent(source)
            // The array only has its size set; each slot starts as null.
            override fun newArray(size: Int): Array<AddressComponent?> = arrayOfNulls(size)
        }
    }
}
