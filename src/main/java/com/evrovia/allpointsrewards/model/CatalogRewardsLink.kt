/*
 * Carries a rewards link's label, type, url and remote key as nullable strings, and makes them
 * Parcelable so the link can be passed between Android components. writeToParcel and the Parcel
 * constructor use the same fixed four-field order, and CREATOR rebuilds single links and arrays.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class CatalogRewardsLink(
        val label: String?,
        val type: String?,
        val url: String?,
        val remoteKey: String?
) : Parcelable {
    /**
     * Any change to the read order must be matched in writeToParcel.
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
        val CREATOR: Parcelable.Creator<CatalogRewardsLink> = object : Parcelable.Creator<CatalogRewardsLink> {
            override fun createFromParcel(source: Parcel): CatalogRewardsLink {
                return CatalogRewardsLink(source)
            }

            override fun newArray(size: Int): Array<CatalogRewardsLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
