/*
 * Holds two booleans that travel through a Parcel as two ints, 1 for true and 0 for false. The
 * Parcel constructor must read in the same order writeToParcel writes, first then second; any int
 * other than 1 reads back as false.
 */
package com.evrovia.allpointsrewards.core.config

import android.os.Parcel
import android.os.Parcelable

open class FlagPair(
    val first: Boolean = false,
    val second: Boolean = false
) : Parcelable {
    constructor(source: Parcel) : this(
        1 == source.readInt(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (first) 1 else 0))
        writeInt((if (second) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlagPair> = object : Parcelable.Creator<FlagPair> {
            override fun createFromParcel(source: Parcel): FlagPair = FlagPair(source)
            override fun newArray(size: Int): Array<FlagPair?> = arrayOfNulls(size)
        }
    }
}
