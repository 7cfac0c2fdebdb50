/*
 * Pairs the fine-print and more-info texts of a claim and parcels them as two strings, read back
 * in the order written.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class ClaimDetails(
    val finePrint: String?,
    val moreInfo: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * With a null parcel, both safe calls are skipped, so nothing is written and no exception is
     * raised.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(finePrint)
        parcel?.writeString(moreInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimDetails> = object : Parcelable.Creator<ClaimDetails> {
            override fun createFromParcel(source: Parcel): ClaimDetails = ClaimDetails(source)
            override fun newArray(size: Int): Array<ClaimDetails?> = arrayOfNulls(size)
        }
    }
}
