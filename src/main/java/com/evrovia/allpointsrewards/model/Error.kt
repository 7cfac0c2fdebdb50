/*
 * Parcelable error that pairs a numeric ID with a non-null message.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Error(val ID: Int, val Message: String) : Parcelable
{
    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error>
        {
            override fun createFromParcel(source: Parcel): Error = Error(source)
            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }
    }

    // Reads ID then Message, matching writeToParcel's order; the !! throws if the parcel holds
    // null where Message belongs.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(ID)
        dest.writeString(Message)
    }
}
