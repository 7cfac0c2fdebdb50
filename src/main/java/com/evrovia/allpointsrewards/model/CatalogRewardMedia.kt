/*
 * Holds the label, type, url and remote key of one media entry attached to a catalog reward, and
 * makes it Parcelable so it can travel inside CatalogRewardItem's media array. All four fields are
 * nullable strings, written and read in one fixed order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Reward media classes representing media information associated with a reward
 */
data class CatalogRewardMedia(
        val label: String?,
        val type: String?,
        val url: String?,
        val remoteKey: String?
) : Parcelable {
    /**
     * Reads the four strings in the order writeToParcel writes them, so both methods must change
     * together.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(remoteKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogRewardMedia> = object : Parcelable.Creator<CatalogRewardMedia> {
            override fun createFromParcel(source: Parcel): CatalogRewardMedia {
                return CatalogRewardMedia(source)
            }

            override fun newArray(size: Int): Array<CatalogRewardMedia?> {
                return arrayOfNulls(size)
            }
        }
    }
}
