/*
 * Four nullable strings made Parcelable so instances can pass between Android components; the
 * Parcel constructor and writeToParcel must handle fields in the same order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class PlaceDetailCategories(
        val Name: String?,
        val Information: String?,
        val ImageUrl: String?,
        val GroupId: String?
):Parcelable {
    /**
     * Reads Name, Information, ImageUrl, GroupId in writeToParcel's order; reordering either side
     * swaps values on restore.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(Name)
        writeString(Information)
        writeString(ImageUrl)
        writeString(GroupId)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceDetailCategories> = object : Parcelable.Creator<PlaceDetailCategories> {
            override fun createFromParcel(source: Parcel): PlaceDetailCategories =
                    PlaceDetailCategories(source)

            override fun newArray(size: Int): Array<PlaceDetailCategories?> = arrayOfNulls(size)
        }
    }

}
