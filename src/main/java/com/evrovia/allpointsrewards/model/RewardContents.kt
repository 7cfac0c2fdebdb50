/*
 * Holds a reward content entry's type, URL and video id as a Parcelable, written and read as three
 * strings in a fixed order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class RewardContents(
        val ContentType: String?,
        val Url: String?,
        val VideoUniqueId: String?
): Parcelable {
    /**
     * Must read the strings in the same order that writeToParcel writes them. Swapping two lines
     * would silently swap their values, since a Parcel stores no field names.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(ContentType)
        writeString(Url)
        writeString(VideoUniqueId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardContents> = object : Parcelable.Creator<RewardContents> {
            override fun createFromParcel(source: Parcel): RewardContents = RewardContents(source)
            override fun newArray(size: Int): Array<RewardContents?> = arrayOfNulls(size)
        }
    }
}
