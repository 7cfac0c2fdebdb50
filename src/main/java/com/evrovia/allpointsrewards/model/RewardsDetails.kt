/*
 * Carries a reward's id, extra info and fine print between Android components as a Parcelable,
 * writing and reading its three fields in one fixed order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

data class RewardsDetails(
        val id: Double?,
        val moreInfo: String?,
        val finePrint: String?
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side would
     * shift every later value.
     */
    constructor(source: Parcel) : this(
            ParcelUtils.decodeDouble(source),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        ParcelUtils.encodeDouble(dest, id)
        writeString(moreInfo)
        writeString(finePrint)
    }

    companion object {
        /**
         * Exposed as a static field so the platform can find it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RewardsDetails> = object : Parcelable.Creator<RewardsDetails> {
            override fun createFromParcel(source: Parcel): RewardsDetails =
                    RewardsDetails(source)

            override fun newArray(size: Int): Array<RewardsDetails?> =
                    arrayOfNulls(size)
        }
    }
}
