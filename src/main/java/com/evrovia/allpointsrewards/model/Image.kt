/*
 * Describes an image with four nullable strings and makes it Parcelable. The strings are written
 * and read in one fixed order so Android can pass the object between components.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Image(
    val label: String?,
    val type: String?,
    val url: String?,
    val remoteKey: String?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them, so reordering either side swaps values.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(label)
        dest?.writeString(type)
        dest?.writeString(url)
        dest?.writeString(remoteKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image = Image(source)
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
