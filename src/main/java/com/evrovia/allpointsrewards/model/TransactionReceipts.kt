/*
 * Carries an optional receipt and session ID through a Parcel. Both fields are nullable, so
 * writeString and readString pass null values through in both directions without any check.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class TransactionReceipts (
    val Receipt: String?,
    val SessionID: String?
): Parcelable
{
    // Reads Receipt and then SessionID, matching the order in writeToParcel. Swapping the order on
    // either side swaps the two values.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Receipt)
        dest.writeString(SessionID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionReceipts> = object : Parcelable.Creator<TransactionReceipts> {
            override fun createFromParcel(source: Parcel): TransactionReceipts {
                return TransactionReceipts(source)
            }

            override fun newArray(size: Int): Array<TransactionReceipts?> {
                return arrayOfNulls(size)
            }
        }
    }

}
