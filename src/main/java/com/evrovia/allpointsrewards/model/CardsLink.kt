/*
 * Lets a card link cross Android component boundaries as a Parcelable: writeToParcel writes label
 * then url, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A card's link: the label to show and the url it opens.
 */
data class CardsLink(
        val label: String?,
        val url: String?
) : Parcelable {
    /**
     * The read order must match writeToParcel: label, then url.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(url)
    }

    /**
     * Zero, since no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardsLink> = object : Parcelable.Creator<CardsLink> {
            override fun createFromParcel(source: Parcel): CardsLink = CardsLink(source)
            override fun newArray(size: Int): Array<CardsLink?> = arrayOfNulls(size)
        }
    }
}
