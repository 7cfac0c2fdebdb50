/*
 * Holds one address result as a Parcelable: its components, formatted text, geometry, place id,
 * localities and types. writeToParcel and the Parcel constructor must keep the same six-field
 * order, because a Parcel is read back in sequence with no field names.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

data class Result(
        val address_components: Array<AddressComponent>?,
        val formatted_address: String?,
        val geometry: Geometry?,
        val place_id: String?,
        val postcode_localities: Array<String?>?,
        val types: Array<String?>?
) : Parcelable {
    /**
     * Reads the fields in exactly the order that writeToParcel writes them. The two string arrays
     * are read through readStringArray, not through a ParcelUtils decoder.
     */
    constructor(source: Parcel) : this(
            ParcelUtils.decodeTypedArray(source, AddressComponent.CREATOR),
            source.readString(),
            source.readParcelable<Geometry>(Geometry::class.java.classLoader),
            source.readString(),
            readStringArray(source),
            readStringArray(source)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        ParcelUtils.encodeTypedArray(this, address_components, 0)
        writeString(formatted_address)
        writeParcelable(geometry, 0)
        writeString(place_id)
        ParcelUtils.encodeValueArray(this, postcode_localities)
        ParcelUtils.encodeValueArray(this, types)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Result> = object : Parcelable.Creator<Result> {
            override fun createFromParcel(source: Parcel): Result = Result(source)
            override fun newArray(size: Int): Array<Result?> = arrayOfNulls(size)
        }

        /**
         * Reads a length int first, and a negative length gives null. Otherwise it reads that many
         * values, and any value that is not a String becomes null. For example, a length of 2
         * reads two values.
         */
        private fun readStringArray(source: Parcel): Array<String?>? =
                source.readInt()
                        .takeIf { it >= 0 }
                        ?.let { size -> Array(size) { indexValue -> source.readValue(String::class.java.classLoader) as? String } }
    }
}
