/*
 * Identifies one pump at a store and makes it parcelable. The Parcel constructor reads the int and
 * the two strings in the order writeToParcel writes them, and CREATOR builds instances from a
 * Parcel.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class StorePump (
    val PumpID: Int,
    val StoreID: String,
    val StoreCode: String
    ): Parcelable {
    /**
     * Throws through !! if either string slot holds null.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString()!!, source.readString()!!) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(PumpID)
        dest.writeString(StoreID)
        dest.writeString(StoreCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StorePump> = object : Parcelable.Creator<StorePump> {
            override fun createFromParcel(source: Parcel): StorePump {
                return StorePump(source)
            }

            // Returns an all-null array for the framework to fill in.
            override fun newArray(size: Int): Array<StorePump?> {
                return arrayOfNulls(size)
            }
        }
    }
}
